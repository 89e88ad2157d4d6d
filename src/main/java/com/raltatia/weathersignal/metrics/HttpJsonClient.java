package com.raltatia.weathersignal.metrics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpJsonClient
{
  public static JSONObject fetchJson(URL paramURL)
  {
    JSONObject result = null;
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      localHttpURLConnection = (HttpURLConnection) paramURL.openConnection();
      localHttpURLConnection.setConnectTimeout(40000);
      localHttpURLConnection.setReadTimeout(40000);
      localHttpURLConnection.connect();
      if (localHttpURLConnection.getResponseCode() == 200)
      {
        localHttpURLConnection.getContent().toString();
        BufferedReader reader = new BufferedReader(new InputStreamReader(localHttpURLConnection.getInputStream()), 8192);
        StringBuffer localStringBuffer = new StringBuffer();
        String str;
        while ((str = reader.readLine()) != null) {
          localStringBuffer.append(str);
        }
        return new JSONObject(localStringBuffer.toString());
      }
      // any other response is read through and discarded
      localHttpURLConnection.getContent().toString();
      BufferedReader reader = new BufferedReader(new InputStreamReader(localHttpURLConnection.getInputStream()), 8192);
      StringBuffer localStringBuffer = new StringBuffer();
      String str;
      while ((str = reader.readLine()) != null) {
        localStringBuffer.append(str);
      }
      return null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally
    {
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
    }
    return result;
  }
}
