/*
 * Defines a JoyLink device service that keeps an application-level context and supplies the
 * discovery filter used to match it.
 */
package com.connectsdk.service;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.b;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class JDJoyLinkService extends DeviceService {
  private Context appContext;

  public JDJoyLinkService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
    this(serviceDescription, serviceConfig, b.b().b);
  }

  private JDJoyLinkService(ServiceDescription serviceDescription, ServiceConfig serviceConfig, Context context) {
    super(serviceDescription, serviceConfig);
    // Stores the process-wide application context derived from the context that the public
    // constructor passes in.
    this.appContext = context.getApplicationContext();
  }

  public static DiscoveryFilter discoveryFilter() {
    // Builds a new filter on each call from two fixed identifiers for this service.
    return new DiscoveryFilter("JOYLINK", "joylink");
  }
}
