/*
 * Activates JAX-RS under the "rest" path, and the container discovers resources and providers
 * itself.
 */
package com.soltevo.oci.server.startup;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("rest")
public class ComposeApplication extends Application
{

}
