/*
 * Builds a lookup from container id to its propath entries, read from a bundled XML resource when
 * the object is constructed. Each child element of the root is a container. Each of the
 * container's child entries has its path resolved against the supplied variables for all
 * platforms. Callers then fetch the resolved list for a container by its id.
 */
package com.galletro.gradle.abl.propath

import groovy.xml.slurpersupport.GPathResult
import groovy.xml.slurpersupport.NodeChild

class StandardPathProvider {
	
	private static final String STANDARD_PATH_FILE = "standardpaths.xml"
	
	private PropathVariables propathVariables
	
	// container id -> resolved path entries of that container
	private Map<String,List<String>> resolvedStandardPaths = new HashMap<String,List<String>>()
	
	StandardPathProvider(PropathVariables propathVariables) {
		this.propathVariables = propathVariables
		this.init()
	}

	private void init() {
		GPathResult entries = PropathUtil.readXMLFileContentFromResource(STANDARD_PATH_FILE)
		// When the resource yields null, nothing is stored, so every later lookup returns null.
		if (entries != null) {
			this.resolveStandardPathEntries(entries)
		}
	}
	
	private void resolveStandardPathEntries(GPathResult entries) {
		entries.children().each { containerEntry ->
			setStandardPathEntries((NodeChild) containerEntry)
		}
	}

	private void setStandardPathEntries(NodeChild containerEntry) {
		List<String> pathEntries = new ArrayList<String>()
		
		String containerId = containerEntry.attributes().get("id")
		containerEntry.children().each { entry ->
			NodeChild propathentry = entry
			String path = propathentry.attributes().get("path")
			String resolvedPath = PropathUtil.getResolvedPath(path, propathVariables, PropathConstants.ALL_PLATFORMS)
			pathEntries.add(resolvedPath)
		}
		// A repeated container id overwrites the list stored earlier for that id.
		resolvedStandardPaths.put(containerId, pathEntries)
	}
	
	List<String> getResolvedStandardPathsById(String containerId) {
		// An unknown id gives null, not an empty list.
		return resolvedStandardPaths.get(containerId)
	}

}
