package com.interoud.swisstv;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * STAND-IN, not the SwissTV client: base of the four client stubs. Each stub holds a real axis2
 * ServiceClient for its endpoint, but its calls are answered by the in-memory SwissTVPlatform of
 * the endpoint's base URL; nothing goes over the network.
 */
abstract class PlatformStub extends Stub {

	protected final SwissTVPlatform platform;

	PlatformStub(String endpoint) throws AxisFault {
		_serviceClient = new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null);
		_serviceClient.getOptions().setTo(new EndpointReference(endpoint));
		platform = SwissTVPlatform.forEndpoint(endpoint);
	}

	/**
	 * The guid type that each service declares for itself; toString gives the guid string.
	 */
	public static class PlatformGuid {
		private String guid;

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		@Override
		public String toString() {
			return guid;
		}
	}

	/**
	 * Fills a service's guid with the given guid string.
	 */
	static <G extends PlatformGuid> G guid(G guid, String value) {
		guid.setGuid(value);
		return guid;
	}

}
