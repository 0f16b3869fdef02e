package com.interoud.swisstv;

import org.apache.axis2.AxisFault;

/**
 * STAND-IN, not the SwissTV client: the Authentication service, answered by the in-memory
 * SwissTVPlatform. Only the members that SwissTVTicketDAO calls.
 */
public class AuthenticationStub extends PlatformStub {

	public AuthenticationStub(String endpoint) throws AxisFault {
		super(endpoint);
	}

	public static class Guid extends PlatformGuid {
	}

	/**
	 * @return A new token, or AxisFault for an unknown user, a wrong password or application key
	 */
	public String authenticateUser(Guid applicationKey, String login, String password) throws AxisFault {
		return platform.authenticateUser(applicationKey.getGuid(), login, password);
	}

	/**
	 * Creates an entity tied to the account; options is not used by the stand-in.
	 */
	public Guid createChildEntity(String token, String email, String accountUid, String options) throws AxisFault {
		return guid(new Guid(), platform.createChildEntity(token, accountUid));
	}

	/**
	 * Creates a user of the entity, who can then log in; options is not used by the stand-in.
	 */
	public Guid createWDogUser(String token, String name, String login, String password, String email,
			Guid entity, String options, String userType) throws AxisFault {
		return guid(new Guid(), platform.createUser(token, login, password, entity.getGuid()));
	}

}
