package com.cynoro.virtualticketer.connector.ticketfacade.to;

import java.io.Serializable;

/**
 * Serializable request for the ticket of one content: its internal and external ids. Two requests
 * with equal ids are equal, so a new request finds the cached ticket of an earlier one.
 */
public class TicketRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long internalId;
	private String externalId;

	public TicketRequest(Long internalId, String externalId) {
		super();
		this.internalId = internalId;
		this.externalId = externalId;
	}

	public Long getInternalId() {
		return internalId;
	}

	public String getExternalId() {
		return externalId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TicketRequest))
			return false;
		TicketRequest other = (TicketRequest) obj;
		return (internalId == null ? other.internalId == null : internalId.equals(other.internalId))
				&& (externalId == null ? other.externalId == null : externalId.equals(other.externalId));
	}

	@Override
	public int hashCode() {
		return 31 * (internalId == null ? 0 : internalId.hashCode()) + (externalId == null ? 0 : externalId.hashCode());
	}

	/**
	 * Fields are joined with " | ", as in TicketVoDServerTO.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.append("internalId = ").append(internalId)
				.append(" | ").append("externalId = ").append(externalId)
				.toString();
	}

}
