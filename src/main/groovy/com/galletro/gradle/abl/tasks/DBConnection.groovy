/*
 * Runs a database connection through the Ant task named DBConnection. Each setter forwards its
 * value into one shared DbConnectionOptions instance, which Gradle sees as nested input through
 * getDbOptions. At execution, connect turns those options into Ant attributes and adds one
 * PCTAlias child per alias. printProperties reports the same option map and alias list.
 */
package com.galletro.gradle.abl.tasks

import com.galletro.gradle.abl.config.DbConnectionOptions

import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.TaskAction

class DBConnection extends BaseABLTask {

	private DbConnectionOptions dbOptions = new DbConnectionOptions()

	void setDbName(String dbName) {
		this.dbOptions.setDbName(dbName)
	}

	void setParameterFile(String parameterFile) {
		this.dbOptions.setParameterFile(parameterFile)
	}

	void setConnectionParameters(String connectionParameters) {
		this.dbOptions.setConnectionParameters(connectionParameters)
	}

	void setPort(String port) {
		this.dbOptions.setPort(port)
	}

	void setHost(String host) {
		this.dbOptions.setHost(host)
	}

	void setUsername(String username) {	
		this.dbOptions.setUsername(username)
	}

	void setPassword(String password) {
		this.dbOptions.setPassword(password)
	}

	/**
	 * Database aliases
	 */
	void setAliases(List<String> aliases) {
		this.dbOptions.setAliases(aliases)
	}

	/***
	 * Unique ID to identify/disconnect specific database
	 */
	void setId(String id) {
		this.dbOptions.setId(id)
	}

	/**
	 * Nested makes Gradle track the annotated properties of the options object as inputs of this
	 * task.
	 */
	@Nested
	DbConnectionOptions getDbOptions() {
		return this.dbOptions
	}

	@TaskAction
	def connect() {
		// The map is built when the task runs, so every setter call made during configuration is
		// included.
		Map args = dbOptions.optionMap()

		// the connection options are passed as the named attributes of the ant task
		return ant.DBConnection(*:args) {
			// Inside the closure each alias becomes a nested PCTAlias element of the connection,
			// so an empty list adds none.
			dbOptions.getAliases().each { ant.PCTAlias(name: it) }
		}
	}

	void printProperties() {		
		println("--------------------Print properties for task '${this.getName()}'------------------------")

		println("DB Options (passed to PCT): " + dbOptions.optionMap())
		println("DB Aliases: " + dbOptions.getAliases())

 		println("--------------------Print properties for task '${this.getName()}' end--------------------")
	}


}
