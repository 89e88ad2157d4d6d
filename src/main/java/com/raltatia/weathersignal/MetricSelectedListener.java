package com.raltatia.weathersignal;

public abstract interface MetricSelectedListener {
   /**
    * NotifyClickListener calls this with its metric and description on every click.
    */
   abstract public void onSelected(String metric, String description);
}
