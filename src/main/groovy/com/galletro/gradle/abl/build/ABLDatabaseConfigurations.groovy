/*
 * Builds the list of database connections from a nested config block. Each child entry whose value
 * is itself a ConfigObject becomes a connection named by its key. Its details come from the block
 * first, then from a system property, then from an environment variable. Entries whose details
 * fail the validity check are dropped, and aliases are attached only when given as a list. All of
 * this runs once in the constructor, and getDbConnections returns that same list.
 */
package com.galletro.gradle.abl.build

import com.galletro.gradle.common.ConfigUtil

import groovy.util.ConfigObject

public class ABLDatabaseConfigurations {
	private static final String _CONNECTION_DETAILS = "_CONNECTION_DETAILS"
	private List<ABLDatabaseConnection> dbConnections = new ArrayList<ABLDatabaseConnection>()

	public ABLDatabaseConfigurations(ConfigObject database) {
		populateConnections(database)
	}

	private populateConnections(ConfigObject database) {

		if (!ConfigUtil.isValidConfigValue(database)) {
			return
		}

		database.forEach { key, value ->
			if (value instanceof ConfigObject) {

				String conDetails = getConnectionDetails((String) key, value)
				
				if (ConfigUtil.isValidConfigValue(conDetails)) {
					ABLDatabaseConnection dbConnection = new ABLDatabaseConnection((String) key, conDetails)
					def aliases = value.get(ABLConfigAttributes.ALIASES)
					// Aliases in any other form, such as a single string, are ignored, and the
					// connection keeps its empty alias list.
					if (ConfigUtil.isValidConfigValue(aliases) && aliases instanceof List) {
						dbConnection.setAliases(aliases)
					}
					dbConnections.add(dbConnection)
				}
			}
		}

	}

	// Looks up the connection details in the config object, then in the system properties, then in the environment
	private String getConnectionDetails(String connectionName, ConfigObject connection) {
		// get from config object first
		String connectionDetails = (String) connection.get(ABLConfigAttributes.CONNECTION_DETAILS)
		if (ConfigUtil.isValidConfigValue(connectionDetails)) {
			return connectionDetails
		}

		// For a key "sports" the property and environment variable are both looked up as
		// "SPORTS_CONNECTION_DETAILS".
		String envVar = connectionName.toUpperCase() + _CONNECTION_DETAILS

		connectionDetails = System.getProperty(envVar)

		if (ConfigUtil.isValidConfigValue(connectionDetails)) {
			return connectionDetails
		}

		connectionDetails = System.getenv()[envVar]

		if (ConfigUtil.isValidConfigValue(connectionDetails)) {
			return connectionDetails
		}

		// Whether this entry is kept is left to the caller's validity check.
		return ""
	}

	List<ABLDatabaseConnection> getDbConnections() {
		return dbConnections
	}
}
