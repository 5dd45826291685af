/*
 * Defines a Bluetooth device service that keeps an application-level context and supplies the
 * discovery filter used to match it.
 */
package com.connectsdk.service;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.b;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class BluetoothService extends DeviceService {

  private Context appContext;

  public BluetoothService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
    // Delegates with the context read from b.b().b, which must be non-null because the private
    // constructor dereferences it.
    this(serviceDescription, serviceConfig, b.b().b);
  }

  private BluetoothService(ServiceDescription serviceDescription, ServiceConfig serviceConfig, Context context) {
    super(serviceDescription, serviceConfig);
    this.appContext = context.getApplicationContext();
  }

  public static DiscoveryFilter discoveryFilter() {
    return new DiscoveryFilter("BLUETOOTH", "bluetooth");
  }
}
