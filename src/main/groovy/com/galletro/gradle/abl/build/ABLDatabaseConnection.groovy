/*
 * Holds one named database connection: the name and details string are fixed at construction,
 * while the alias list starts empty and can be replaced wholesale through setAliases.
 */
package com.galletro.gradle.abl.build

class ABLDatabaseConnection {
	private String connectionName
	private String connectionDetails
	private List<String> aliases = new ArrayList<String>()

	ABLDatabaseConnection(String connectionName, String connectionDetails) {
		this.connectionName = connectionName
		this.connectionDetails = connectionDetails
	}

	void setAliases(List<String> aliases) {
		this.aliases = aliases
	}

	String getConnectionName() {
		return connectionName
	}

	String getConnectionDetails() {
		return connectionDetails
	}

	List<String> getAliases() {
		return aliases
	}
}
