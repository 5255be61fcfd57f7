/*
 * Registers PCT and other OpenEdge Ant task definitions on Ant builders, and gives each thread its
 * own lazily created AntBuilder; callers pick the overload matching their Groovy or Gradle
 * builder.
 */
package com.galletro.gradle.common

import groovy.ant.AntBuilder

class ABLAntUtil {

	/**
	 * Always throws, so only the static members are used.
	 */
	private ABLAntUtil() throws IllegalStateException {
		throw new IllegalStateException('ABL ANT Utility class')
	}

	public static final ThreadLocal<AntBuilder> ANTBuilder = new ThreadLocal<AntBuilder>() {
		protected AntBuilder initialValue() {
			AntBuilder ant = new AntBuilder()
			// Leaves System.out and System.err unredirected while tasks run.
			ant.setSaveStreams(false)
			return ant
		}
	}

	static void addPctTasksAndTypes(AntBuilder ant, String pctJarLoc){
		// The shared loaderRef makes tasks and types load through one classloader.
		ant.taskdef (resource:"PCT.properties", classpath: pctJarLoc, loaderRef:'pct' )
		ant.typedef (resource:"types.properties", classpath: pctJarLoc, loaderRef:'pct' )
	}

	static void addPctTasksAndTypes(org.gradle.api.AntBuilder ant, String pctJarLoc){
		ant.taskdef (resource:"PCT.properties", classpath: pctJarLoc, loaderRef:'pct' )
		ant.typedef (resource:"types.properties", classpath: pctJarLoc, loaderRef:'pct' )
	}

	static void addWarAndPaarAntTasksAndTypes(org.gradle.api.AntBuilder ant, String classPath ){
		ant.taskdef 	(resource:"com/galletro/openedge/pdt/ant/ablwebapp/ablwebapps.properties", classpath: classPath)
	}

	static void addOEARAntTasksAndTypes(org.gradle.api.AntBuilder ant, String classPath){

        ant.taskdef(name:"ABLApp" 			,classname:"com.galletro.oeant.ABLApp" 			, classpath: classPath)
	}
}
