package com.raltatia.weathersignal;

public abstract interface DashboardListener {
   /**
    * NotifyClickListener calls this with its two stored strings on every click.
    */
   abstract public void onSelected(String first, String second);
}
