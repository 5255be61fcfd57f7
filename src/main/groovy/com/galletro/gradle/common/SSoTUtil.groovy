/*
 * Checks an installation directory against a security policy before a build continues, and stops
 * the build by throwing SSoTExitExeption when the check fails. The public entry point probes for
 * the newer ESAM jars and, if both are present, runs the ESAM path check; otherwise it falls back
 * to the older advanced-security API. Both checks load jars found under the directory's java
 * subfolders into a fresh URLClassLoader and drive them entirely through reflection, so none of
 * those classes are needed at compile time. Other failures are logged rather than thrown, so the
 * build goes on.
 */
package com.galletro.gradle.common

import groovy.io.FileType
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.file.Path
import java.nio.file.Paths
import org.gradle.api.logging.Logger

/**
 * SSOT utility class definition.
 */
public class SSoTUtil {
    /**
     * Module name passed to the security APIs when the caller does not supply one.
     */
    private static final String MODULE_NAME                 		= "OpenEdge_Devops_Framework"

	/**
	 * Fully qualified name of the older API's entry class; the names below are the reflective
	 * method names called on it and on its results.
	 */
	private static final String ADVSEC_CLASS                		= "com.galletro.security.oeadvsec.api.AdvSec"
	private static final String GET_SSOT_INSTANCE           	    = "getSSOTInstance"
	private static final String VALIDATE_OE_INSTALLATION    		= "validateOpenEdgeInstallation"
	private static final String GET_POLICY                  		= "getPolicy"
	private static final String GET_MESSAGE                 		= "getMessage"
	/**
	 * Policy values are matched against the policy object's toString(), so either an enum or a
	 * string returned by the API works.
	 */
	private static final String NO_ACTION                   		= "NO_ACTION"
	private static final String TERMINATE_APPLICATION       		= "TERMINATE_APPLICATION"
		
	/**
	 * Locations and file patterns of the security, ESAM and JNA API jars
	 */
	
	private static final String JAVA                                = "java"
	private static final String OE                                  = "oe"
	private static final String EXT                                 = "ext"
	/**
	 * Regular expressions matched against whole file names; the unescaped dots match any
	 * character, so "oeadvsec-api.jar" and "oeadvsec-api-x.jar" both match.
	 */
	private static final String OE_ADVSEC_API_JAR_PATTERN   		= "oeadvsec-api.*.jar"
	private static final String OE_ESAM_API_JAR_PATTERN     		= "esamapi.*.jar"
	private static final String JNA_API_JAR_PATTERN         		= "jna-.*.jar"
	

	/**
	 * Throwing here blocks instantiation even through reflection; all members are static.
	 */
	private SSoTUtil() {
        throw new IllegalStateException("SSoT Utility class")
    }

	/**
	 * Uses MODULE_NAME as the module, so callers only name their sub-module.
	 */
	public static void validateDLCForSSot(String dlc, String subModule, Logger logger) {

		validateDLCForSSot(dlc, MODULE_NAME, subModule, logger)


	}
		
	
    /**
     * The ESAM path is chosen only when both its jar kinds are found; a null dlc always takes the
     * older path.
     */
    public static void validateDLCForSSot(String dlc, String module, String subModule, Logger logger) {

        if (esamV2Available(dlc, logger)) {
            validateV2(dlc, module, subModule, logger)        
        } else {
        	validate(dlc, module, subModule, logger)
        }    
      
    }

	/**
	 * Ends the build when the ESAM check returns false. Failures inside that check already arrive
	 * as SSoTExitExeption and are rethrown, so they stop the build. Any other exception is only
	 * logged at info level.
	 */
	private static void validateV2(String dlc, String module, String subModule, Logger logger) {

		String moduleDetails = "{Module: ${module}, SubModule: ${subModule}}"
		
		boolean valid = false
		
		
		try {
			
			valid = validateDLCForSSoTUsingReflectionV2(module, subModule, Paths.get(dlc))
							
			// A false result means the path reported by ESAM did not equal dlc.
			if (valid != true) {
				String msg = "${moduleDetails} - Exiting the build because a policy violation occurred while validating the OpenEdge installation path: ${dlc}." 				
				throw new SSoTExitExeption(msg)				
			}
			else {
				String msg = "${moduleDetails} - Validation was successful for the OpenEdge installation path: ${dlc}"
				logger.info("[INFO] ${msg}")
			}
		}
		catch (SSoTExitExeption e) {
			throw e
		}
		catch (Exception e) {
			String msg = "${moduleDetails} - Validation failed for the OpenEdge installation path: ${dlc}. " + e.toString()
			logger.info("[INFO] ${msg}")
		}
		
			
	}
	
	/**
	 * Maps the returned policy to an outcome: TERMINATE_APPLICATION throws, NO_ACTION logs at
	 * info, and any other value, including null, logs a warning. Exceptions other than
	 * SSoTExitExeption, such as the missing-jar FileNotFoundException, are logged and the build
	 * continues.
	 */
	private static void validate(String dlc, String module, String subModule, Logger logger) {
			
			def ssotPolicyObj
			def ssotMessage

			String moduleDetails = "{Module: ${module}, SubModule: ${subModule}}"
			
			try {
				
				// The current OS user name is passed to the API as the requesting user.
				String username = System.getProperty("user.name")
				Path dlcPath 	= Paths.get(dlc)

				
				SSoTResponseModel response
				
				response = validateDLCForSSoTUsingReflection(username, module, subModule, dlcPath)
				ssotPolicyObj = response.policy
				ssotMessage 	= response.message
					
				// The null check comes first because toString() on a null policy would throw.
				if ((ssotPolicyObj != null) && TERMINATE_APPLICATION.equals(ssotPolicyObj.toString())) {
					String msg = "Exiting the build because a policy violation occurred while validating the OpenEdge installation path: ${dlc}. ${ssotMessage}"
					throw new SSoTExitExeption(msg)
				} else if ((ssotPolicyObj != null) && NO_ACTION.equals(ssotPolicyObj.toString())) {
					String msg = "${moduleDetails} - No action was needed while validating the OpenEdge installation path: ${dlc}. ${ssotMessage}"
					logger.info("[INFO] ${msg}")
				} else {
					String msg = "${moduleDetails} - Unknown policy found while validating the OpenEdge installation path: ${dlc}. ${ssotMessage}"
					logger.warn("[WARNING] ${msg}")
				}
			}
			catch (SSoTExitExeption e) {
				throw e
			}
			catch (Exception e) {
				String msg = "${moduleDetails} - Validation failed for the OpenEdge installation path: ${dlc}. " + e.toString()
				logger.info("[INFO] ${msg}")
			}			
	}
	
    /**
     * Loading Advance Security API jar from DLC for performing the ADVANCESECURITYAPI scan.
     *
     * @param username
     * @param module
     * @param subModule
     * @param dlcPath
     *
     * @throws IOException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private static SSoTResponseModel validateDLCForSSoTUsingReflection(String username, String module, String subModule,
                                                                       Path dlcPath) throws IOException, ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        URL[] oesecAPILocations = getAdvSecLibPath(dlcPath)

        if (oesecAPILocations == null || oesecAPILocations.length <= 0) {
            throw new FileNotFoundException("OpenEdge advanced security API JAR not found.")
        }
        
        // The child loader lets the jar's classes resolve through the parent loader returned by
        // getClassLoader(), while the jar itself is added only for this call.
        URLClassLoader classLoader = new URLClassLoader(oesecAPILocations, getClassLoader())

        Class advSecClass = Class.forName(ADVSEC_CLASS,true,classLoader)

        Method advSecClassMethod = advSecClass.getDeclaredMethod(GET_SSOT_INSTANCE, String.class, String.class, String.class)
        // Invoking with a null target works only because getSSOTInstance is static.
        def ssotInstance = advSecClassMethod.invoke(null, username, module, subModule)

        // getMethod finds only public methods, including inherited ones; setAccessible covers a
        // public method declared on a non-public implementation class.
        Method iSSoTInstanceMethod = ssotInstance.getClass().getMethod(VALIDATE_OE_INSTALLATION, Path.class)
        iSSoTInstanceMethod.setAccessible(true)

        def iSSoTResp = iSSoTInstanceMethod.invoke(ssotInstance, dlcPath)

        Method ssotPolicyMethod = iSSoTResp.getClass().getMethod(GET_POLICY)
        def ssotPolicyObj = ssotPolicyMethod.invoke(iSSoTResp)

        Method ssotResponseMessageMethod 		= iSSoTResp.getClass().getMethod(GET_MESSAGE)
        def ssotMessage = ssotResponseMessageMethod.invoke(iSSoTResp)

        // Policy and message are carried as untyped objects because their classes exist only
        // inside the reflectively loaded jar.
        SSoTResponseModel response = new SSoTResponseModel()
        response.policy = ssotPolicyObj
        response.message = ssotMessage

        return response
    }

    /**
     * Validates the OpenEdge installation path through the ESAM client API.
     *
     * @param module
     * @param subModule
     * @param dlcPath
     * @throws SSoTExitExeption , IOException
     */
    private static boolean validateDLCForSSoTUsingReflectionV2(String module, String subModule,
                                                                   Path dlcPath) throws SSoTExitExeption, IOException {

       URL[] esamAPILocations 						= getAdvSecLibPathV2(dlcPath)

           // This check sits outside the try, but it throws SSoTExitExeption either way.
           if (esamAPILocations == null || esamAPILocations.length == 0){
                throw new SSoTExitExeption("Unable to find " + OE_ESAM_API_JAR_PATTERN + " under path : " + dlcPath)

            }

           

        final String ESAMCLIENT_CLASSNAME 				= "com.galletro.esam.client.EsamClient"
        // This is a canonical name (dot before Builder), which Class.forName does not accept, so
        // the nested class is found by scanning getDeclaredClasses() below.
        final String ESAMCLIENT_BUILDER_CLASSNAME 		= "com.galletro.esam.client.EsamClient.Builder"

        try {
            URLClassLoader classLoader = new URLClassLoader(esamAPILocations, getClassLoader())
            Class esamClientClass = Class.forName(ESAMCLIENT_CLASSNAME,true,classLoader)
            
            Class builderInnerClass = null
			for (innerC in esamClientClass.getDeclaredClasses()) {
				if (innerC.getCanonicalName().equals(ESAMCLIENT_BUILDER_CLASSNAME)) {
					builderInnerClass = innerC
					break
				}
			}
			
			if (builderInnerClass == null)
				throw new SSoTExitExeption("Unable to find inner class: " + ESAMCLIENT_BUILDER_CLASSNAME)

            final String BUILDER_METHODNAME 		= "builder"
			final String INSTALLPATH_METHODNAME 	= "installPath"
			final String BUILD_METHODNAME 	= "build"
			final String SERVICE_CONNECT_METHODNAME 	= "serviceConnect"			
            final String ESPATH_CLASSNAME 					= "com.galletro.esam.jna.ES_PATH"
            final String ESAM_DLC_VALIDATE_METHODNAME 		= "esamDLCValidate"
            final String TOSTRING_METHODNAME 				= "toString"            

            Method builderMethod 				= builderInnerClass.getDeclaredMethod(BUILDER_METHODNAME, String.class, String.class)
            // builder is static, so the class passed as target is ignored. The result is the
            // builder that installPath and build are then called on.
            def invokedBuilderMethod 	 		= builderMethod.invoke( builderInnerClass,  module, subModule)

            // getDeclaredMethod looks only at methods declared on each object's runtime class, not
            // inherited ones.
            Method installPathMethod 			= invokedBuilderMethod.getClass().getDeclaredMethod(INSTALLPATH_METHODNAME, Path.class)
            def invokedInstallPath 				= installPathMethod.invoke(invokedBuilderMethod, dlcPath)
            
            Method buildMethod 					= invokedInstallPath.getClass().getDeclaredMethod(BUILD_METHODNAME)
            def invokedBuildMethod 				= buildMethod.invoke(invokedInstallPath)
            
            Method methodServiceConnect			= invokedBuildMethod.getClass().getDeclaredMethod(SERVICE_CONNECT_METHODNAME)
            // The service connection must be made before esamDLCValidate is called on the same
            // client.
            methodServiceConnect.invoke(invokedBuildMethod)
            
            Class espath 						= Class.forName(ESPATH_CLASSNAME,true,classLoader)
			// An empty ES_PATH instance is created with its no-argument constructor and handed to
			// esamDLCValidate.
			def esPathObj 						= espath.getDeclaredConstructor().newInstance()
            
            Method esamDLCValidate 				= invokedBuildMethod.getClass().getDeclaredMethod(ESAM_DLC_VALIDATE_METHODNAME, espath)
            def result 							= esamDLCValidate.invoke(invokedBuildMethod, esPathObj)
            Method methodToString 				= esPathObj.getClass().getDeclaredMethod(TOSTRING_METHODNAME)
            // The value returned by esamDLCValidate is overwritten. The outcome is read from the
            // ES_PATH object's string form after the call.
            result 									= methodToString.invoke(esPathObj)
                            
            // Path.equals compares the parsed paths exactly: "/opt/dlc" against dlcPath "/opt/dlc"
            // gives true, and "/opt/other" gives false, which ends the build.
            return (result != null && Paths.get(result.toString()).equals(dlcPath))

        }catch (Exception e){
            // Every failure in the chain, including a missing Builder class, is wrapped here, so
            // callers see only SSoTExitExeption.
            throw new SSoTExitExeption("Unable to connect/invoke ESAM installation path validation", e)
        }

    }
	
    /**
     * ADVSEC_API is part of $DLC/java/oe/oeadvsec-api.jar
     * @param dlcPath
     * @return oeadvsec-api.jar URL
     * @throws IOException
     */
    private static URL[] getAdvSecLibPath(Path dlcPath) throws IOException {

        List<URL> urls = new ArrayList<URL>()

        // Resolves dlc/java/oe; only files directly in that folder are scanned, not subfolders.
        Path jarsFolderPath = dlcPath.resolve(JAVA).resolve(OE)

		(jarsFolderPath.toFile()).eachFileMatch(FileType.FILES, ~OE_ADVSEC_API_JAR_PATTERN) {
			urls.add(it.toURI().toURL())
		}
		

        // An empty array is returned when nothing matches, which the caller turns into
        // FileNotFoundException.
        return urls.toArray(new URL[0])
    }
	
	/**
     * ESAM installation path validator (esamapi.jar)
	 * is available at $DLC/java/oe & jna-*.jar API is available at $DLC/java/ext
     *
     * @param dlcPath
     * @return esamapi.jar and jna-*.jar URLs, or an empty array if either is missing
     * @throws IOException
     */
    private static URL[] getAdvSecLibPathV2(Path dlcPath) throws IOException {

        List<URL> urls = new ArrayList<URL>()

        Path esamApiJarDir 		= dlcPath.resolve(JAVA).resolve(OE)
        Path jnaJarDir 			= dlcPath.resolve(JAVA).resolve(EXT)

        // Both folders must exist before scanning; either one missing yields an empty array and so
        // the older validation path.
        if (!((esamApiJarDir.toFile()).exists() && (jnaJarDir.toFile()).exists())){
            return new URL[0]
        }
			
		(esamApiJarDir.toFile()).eachFileMatch(FileType.FILES, ~OE_ESAM_API_JAR_PATTERN) {
			urls.add(it.toURI().toURL())
		}
		
		// No esamapi jar means the ESAM path is unavailable, regardless of the jna folder.
		if (urls.size()<1)
		    return new URL[0]
		
	    (jnaJarDir.toFile()).eachFileMatch(FileType.FILES, ~JNA_API_JAR_PATTERN) {
			urls.add(it.toURI().toURL())
		}
		
		// At least two URLs are needed in total. With exactly one esamapi jar, this means a jna
		// jar must also be present.
		if (urls.size()<2)
		    return new URL[0]

        return urls.toArray(new URL[0])
    }
	
    /**
     * Decides between the two validation paths. The threshold of 2 matches the minimum URL count
     * that getAdvSecLibPathV2 returns when it does not return an empty array.
     */
    private static boolean esamV2Available(String dlc, Logger logger) {

        if (dlc == null)
            return false

        try {
            // Example: dlc holding java/oe/esamapi-x.jar and java/ext/jna-y.jar yields two URLs,
            // so the result is true.
            return (getAdvSecLibPathV2(Paths.get(dlc)).length) >= 2
        } catch (IOException e) {
            // An IOException while scanning is logged, and the method returns false so the older
            // path is used.
            String msg = "Unable to find esamapi*.jar or jna*.jar in path: " + dlc
			logger.info("[INFO] ${msg}")
        }
        
        return false
    }
}
