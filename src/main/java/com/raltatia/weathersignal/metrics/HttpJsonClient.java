/*
 * Fetches a URL and parses the whole response body as one JSON object, with 40-second connect and
 * read timeouts. It returns null for any status other than 200 and on any exception, including
 * unparseable JSON, and it disconnects in every case.
 */
package com.raltatia.weathersignal.metrics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpJsonClient
{
  public static JSONObject fetchJson(URL url)
  {
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(40000);
      connection.setReadTimeout(40000);
      connection.connect();
      // Lines are joined without their line breaks, which JSON allows as whitespace between tokens
      // and forbids inside strings.
      if (connection.getResponseCode() == 200)
      {
        connection.getContent().toString();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
        StringBuffer body = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
          body.append(line);
        }
        return new JSONObject(body.toString());
      }
      // any other response is read through and discarded
      connection.getContent().toString();
      // For an error status getInputStream throws, and the catch below turns that into null.
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
      StringBuffer body = new StringBuffer();
      String line;
      while ((line = reader.readLine()) != null) {
        body.append(line);
      }
      return null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally
    {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }
}
