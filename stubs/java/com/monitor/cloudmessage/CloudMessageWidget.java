// Stand-in of the cloud-command SDK's APM widget (plugs the command client into APM).
package com.monitor.cloudmessage;

public class CloudMessageWidget {
}
