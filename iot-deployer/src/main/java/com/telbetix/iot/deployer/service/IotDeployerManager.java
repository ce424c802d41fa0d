/*
 * Builds, deploys and removes generated microservices, each described by a configuration fetched
 * from the config manager over the message service. create runs Maven twice through the embedded
 * invoker: first archetype:generate into the system temp directory, then package in the generated
 * project. It then copies the built artifact into the deploy base path. deploy either starts that
 * artifact as a JAR process (external mode) or copies the WAR into the autodeploy directory
 * (internal mode). getVariables computes every path and name, isExternal chooses the mode for each
 * operation, and the @Asynchronous batch methods apply these steps to whole configuration lists.
 */
package com.telbetix.iot.deployer.service;

import static com.telbetix.iot.commons.microprofile.IotMicroprofileHelper.CONFIG_DEPLOYBASEPATH;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DaemonExecutor;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.io.FileUtils;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.eclipse.microprofile.config.Config;

/**
 * Stateless bean that manages all the interaction with the application logic.
 *
 */
@Stateless
public class IotDeployerManager {

    /**
     * Used for logging, for reading the extra values of this deployer's microservice definition,
     * and for sending request messages to other microservices.
     */
    @Inject
    private IotDeployerService service;

    /**
     * MicroProfile config from which the config-manager and gateway sources are resolved to get
     * the UUIDs used in routing keys.
     */
    @Inject
    Config config;

    /**
     * Asynchronous creation of the selected microservice
     * 
     * @param configurationId Identifier of the selected microservice to
     *               create
     * @return completion message of the batch run
     */

    @Asynchronous
    public Future<String> createBatch(String configurationId) {
		// The boolean from create is dropped and the Future carries a fixed message, so callers
		// can wait for completion but cannot see whether it succeeded.
		create(configurationId);
		return new AsyncResult<String>("IotDeployerManager createBatch finish run");
    }

    @Asynchronous
    public Future<String> deployAllBatch() {
		// Runs createAll, so each listed configuration is both created and deployed; its boolean
		// result is not passed into the Future.
		createAll();
		return new AsyncResult<String>("IotDeployerManager deployAllBatch finish run");
    }
    
    @Asynchronous
    public Future<String> undeployAllBatch() {
        service.logInfo("Undeploy all plugins");
        
        // The list is fetched once from the config manager; each key is undeployed on its own, and
        // a failure for one key does not stop the loop.
        for (Entry<String, IotMicroserviceConfig> config : getConfigurationsList().entrySet()) {
            undeploy(config.getKey());
        }
        	
		return new AsyncResult<String>("IotDeployerManager createAllBatch finish run");
    }

    public boolean create(String configurationId) {
        service.logInfo("Create plugin " + configurationId);
        // Null means the config manager sent no reply or the reply decoded to nothing.
        IotMicroserviceConfig iotConfig = getConfiguration(configurationId);
        if (iotConfig == null) {
            service.logInfo("Creation plugin " + configurationId + " failed. The configuration file does not exists!!!");
            return false;
        } else {

            // Paths and names for both modes are computed up front; only those for the chosen mode
            // are used below.
            HashMap<String,String> variables = getVariables(iotConfig);
        
            InvocationRequest request = null;
            Invoker invoker = null;
            InvocationResult result = null;
            
            try {
                // The first run executes archetype:generate in batch mode from the temp directory,
                // so the properties below must supply every archetype value without prompting.
                request = new DefaultInvocationRequest();
                request.setGoals(Collections.singletonList("archetype:generate"));
                request.setBatchMode(true);
                request.setBaseDirectory(new File(variables.get("tempDirectory")));
                
                Properties properties = null;

                if (isExternal(iotConfig)) {
                    service.logInfo("External plugin mode for "+configurationId);
                    // Removes any project left at the target path by an earlier run, so generation
                    // starts from an empty location; the result of deleteDir is not checked.
                    deleteDir(new File(variables.get("path_e")));
                    properties = externalProps( iotConfig, variables);
                    request.setProperties(properties);
                    invoker = new DefaultInvoker();
                    invoker.setMavenHome(new File(variables.get("mavenHome")));
                    result = invoker.execute(request);
                    // A fresh request and invoker are built for the second run, which packages the
                    // generated project inside its own directory.
                    request = new DefaultInvocationRequest();
                    request.setGoals(Collections.singletonList("package"));
                    request.setBatchMode(true);
                    request.setBaseDirectory(new File(variables.get("path_e")));
                    invoker = new DefaultInvoker();
                    invoker.setMavenHome(new File(variables.get("mavenHome")));
                    // Neither Maven result is inspected; create returns false only on a
                    // MavenInvocationException or a failed copy.
                    result = invoker.execute(request);

                    Path FROM = Paths.get(variables.get("jarFile"));
                    Path TO = Paths.get(variables.get("pathJarDeploy"));
                    try {
                        // The built JAR is copied into CONFIG_DEPLOYBASEPATH, replacing any
                        // earlier build; deploy and warExist look for it there.
                        Files.copy(FROM, TO, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        service.logError(e.getMessage());
                        return false;
                    } 

                } else {
                    // Internal mode follows the same generate, package and copy sequence, using
                    // the _i names, and produces a WAR instead of a JAR.
                    deleteDir(new File(variables.get("path_i")));
                    properties = internalProps( iotConfig, variables);
                    request.setProperties(properties);
                    invoker = new DefaultInvoker();
                    invoker.setMavenHome(new File(variables.get("mavenHome")));
                    result = invoker.execute(request);
                    request = new DefaultInvocationRequest();
                    request.setGoals(Collections.singletonList("package"));
                    request.setBatchMode(true);
                    request.setBaseDirectory(new File(variables.get("path_i")));
                    invoker = new DefaultInvoker();
                    invoker.setMavenHome(new File(variables.get("mavenHome")));
                    result = invoker.execute(request);
                    Path FROM = Paths.get(variables.get("warFile"));
                    Path TO = Paths.get(variables.get("pathWarDeploy"));
                    try {
                        Files.copy(FROM, TO, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        service.logError(e.getMessage());
                        return false;
                    } 
                }

                // Reached only after the copy succeeded.
                return true;

            } catch (MavenInvocationException e) {
                service.logError(e.getMessage());
                return false;
            }
            
        }
    }

    public boolean createAll() {
        service.logInfo("Deploy all plugins");
        boolean result = true;
        
        for (Entry<String, IotMicroserviceConfig> config : getConfigurationsList().entrySet()) {
            // && short-circuits, so deploy is skipped for a configuration whose create failed,
            // while &= keeps the loop running. For example, with three configurations where the
            // second fails to create, all three are attempted, the second is not deployed, and the
            // result is false.
            result &= create(config.getKey()) && deploy(config.getKey());
        }
        
        return result;
    }

    public boolean deploy(String configurationId) {
        service.logInfo("Deploy plugin " + configurationId);
        IotMicroserviceConfig config = getConfiguration(configurationId);
        if (config == null) {
            service.logInfo("Deploy plugin " + configurationId + " failed. The configuration file does not exists!!!");
            return false;
        } else {

            HashMap<String,String> variables = getVariables(config);
            // External plugins run as their own JVM process; internal ones are WAR files copied
            // into the server's autodeploy directory.
            if (isExternal(config)) {
                CommandLine cmdLine;
                try {
                    // The process is launched in the background through the result handler, so
                    // true means only that the launch was started.
                    cmdLine = CommandLine.parse("java -jar " + variables.get("pathJarDeploy"));
                    DaemonExecutor executor = new DaemonExecutor();
                    // In commons-exec, setExitValue sets which exit code counts as success for
                    // this process.
                    executor.setExitValue(1);
                    executor.execute(cmdLine, new DefaultExecuteResultHandler());
                    return true;
                } catch (IOException e) {
                    service.logError(e);
                } 
                
                return false;
                
            } else {
                 
                // An existing file in the autodeploy directory blocks the deploy, so an already
                // deployed WAR must be undeployed first.
                File file = new File(variables.get("autodeployWarFile"));
                if (file.exists()) {
                    service.logInfo("Deploy plugin " + configurationId + " failed. File exists!!!");
                    return false;
                } else {
                    // The source is the WAR that create left in the deploy base path; if create
                    // has not run, the copy raises an IOException and deploy returns false.
                    Path FROM = Paths.get(variables.get("pathWarDeploy"));
                    Path TO = Paths.get(variables.get("autodeployWarFile"));
                    try {
                        Files.copy(FROM, TO, StandardCopyOption.REPLACE_EXISTING);
                        return true;
                    } catch (IOException e) {
                        service.logError(e.getMessage());
                        return false;
                    }
                }
            }
            
        }
    }
  
    public boolean undeploy(String configurationId) {
        service.logInfo("Undeploy plugin "+configurationId);
        IotMicroserviceConfig microconfig = getConfiguration(configurationId);
        if (microconfig == null) { 
            service.logInfo("Undeploy plugin "+configurationId+" failed. The configuration file does not exists!!!");
            return false;
        } else {
                
            // External plugins are not stopped locally. A map with DESTROY.PLUGIN set to the id is
            // sent to the gateway microservice, whose UUID is read from the iot-gateway config
            // source, and true is returned without looking at the reply.
            if (isExternal(microconfig)) {
                
                Map<String,String> parameters = new HashMap<String,String>();
                parameters.put("DESTROY.PLUGIN",configurationId);
                Properties properties = new Properties();
                properties.putAll(IotMicroprofileHelper.getConfig(this.config,"iot-gateway",true).getProperties());
                IotMessage iotMessage = new IotMessage();
                iotMessage.setFrom(this.service.getMicroserviceDefinition().getUuid());
                iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
                PayloadObject requestPayload = new PayloadObject(PayloadType.MAP,new Gson().toJson(parameters));
                iotMessage.setPayload(requestPayload);
                service.request(iotMessage);

                return true;
            }

            // Internal plugins are removed by deleting their WAR from the autodeploy directory.
            HashMap<String,String> variables = getVariables(microconfig);

            File file = new File (variables.get("autodeployWarFile"));
            
            if (!file.exists()) {
                service.logInfo("Undeploy plugin "+configurationId+" failed. File not exists!!!");
                return false;
            } else {
                try {
                    // Returns the result of File.delete, so a file that exists but cannot be
                    // removed gives false without an exception.
                    return file.delete();
                    
                } catch ( Exception e) {
                    service.logError(e.getMessage());
                    return false;
                }
            }
            
        }
    }
  
    /**
     * Checks for the built artifact in the deploy base path, not the autodeployed copy, and picks
     * the JAR or WAR according to the mode.
     */
    public boolean warExist(IotMicroserviceConfig iotConfig) {
        HashMap<String,String> variables = getVariables(iotConfig);
        
        File file = null;
        
        if (isExternal(iotConfig)) {
            file = new File(variables.get("pathJarDeploy"));
        } else {
            file = new File(variables.get("pathWarDeploy"));
        }
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Asynchronous
    public Future<String> deleteAllWarBatch() {
        service.logInfo("Delete all war files");
        
        try {
            // Empties the deploy base path but keeps the directory itself; an IOException is
            // logged and the Future still completes.
            FileUtils.cleanDirectory(new File(CONFIG_DEPLOYBASEPATH));
        } catch (IOException e) {
            service.logError(e);
        }
        	
		return new AsyncResult<String>("IotDeployerManager  deleteAllWarBatch finish run");
    }

    @Asynchronous
    public Future<String> createAllWarBatch() {
        service.logInfo("Create all war files");
        
        // Only create is called, so artifacts are rebuilt into the deploy base path without being
        // deployed.
        for (Entry<String, IotMicroserviceConfig> config : getConfigurationsList().entrySet()) {
            create(config.getKey());
        }
        	
		return new AsyncResult<String>("IotDeployerManager createAllBatch finish run");
    }

    private boolean isExternal( IotMicroserviceConfig iotConfig) {
        boolean ext = false;
        // Only the exact string "1" under the External key selects external mode; a missing key or
        // any other value means internal mode.
        if (iotConfig.getSez().getConf().getPropertyTable().get("External") != null) {
            if (iotConfig.getSez().getConf().getPropertyTable().get("External").equals("1")) {
                ext = true;
            }
        }
        return ext;
    }
    
    /**
     * Builds the archetype properties for internal mode. Archetype coordinates, service URL and
     * service port come from the _I entries of this deployer's definition, and the connector
     * coordinates come from the configuration. Properties.setProperty throws NullPointerException
     * on a null value, so every entry looked up here must be present.
     */
    private Properties internalProps (IotMicroserviceConfig iotConfig, HashMap<String,String> variables) {
        
        Properties properties = new Properties();
        properties.setProperty("archetypeGroupId", (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeGroupId_I") );
        properties.setProperty("archetypeArtifactId", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeArtifactId_I"));
        properties.setProperty("archetypeVersion", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeVersion_I"));
        properties.setProperty("groupId", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-groupId"));
        properties.setProperty("artifactId", variables.get("artifactId_i"));
        properties.setProperty("version", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-version"));
        // Example: with package prefix "pkg.", script "s1" and section "main", the package becomes
        // "pkg.s1-main".
        properties.setProperty("package", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-package_I")+variables.get("script").trim()+"-"+variables.get("section").trim());
        properties.setProperty("a37-service-url", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-url_I"));
        properties.setProperty("a37-service-port", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-port_I"));
        properties.setProperty("a37-script", variables.get("script"));
        properties.setProperty("a37-section", variables.get("section"));
        properties.setProperty("iotspi-connector-groupId", iotConfig.getSez().getPluginGroup());
        properties.setProperty("iotspi-connector-artifactId", iotConfig.getSez().getPluginArtifact());
        properties.setProperty("iotspi-connector-version", iotConfig.getSez().getPluginVersion());
        
        return properties;
    }
 
    /**
     * External mode uses the _E archetype entries and takes the service URL and port from the
     * configuration's ExtUrl and ExtPort entries. It also passes the gateway and config-manager
     * endpoints, since the generated service runs outside the server.
     */
    private Properties externalProps (IotMicroserviceConfig iotConfig, HashMap<String,String> variables) {
        
        Properties properties = new Properties();
        properties.setProperty("archetypeGroupId", (String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeGroupId_E") );
        properties.setProperty("archetypeArtifactId", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeArtifactId_E"));
        properties.setProperty("archetypeVersion", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.archetypeVersion_E"));
        properties.setProperty("groupId", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-groupId"));
        properties.setProperty("artifactId", variables.get("artifactId_e"));
        properties.setProperty("version", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-version"));
        properties.setProperty("package", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-package_E")+variables.get("script").trim()+"-"+variables.get("section").trim());
        properties.setProperty("a37-service-url", iotConfig.getSez().getConf().getPropertyTable().get("ExtUrl"));
        properties.setProperty("a37-service-port", iotConfig.getSez().getConf().getPropertyTable().get("ExtPort"));
        properties.setProperty("a37-script", variables.get("script"));
        properties.setProperty("a37-section", variables.get("section"));
        properties.setProperty("gateway-service-url", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-gateway-url"));
        properties.setProperty("gateway-service-port", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-gateway-port"));
        properties.setProperty("config-service-url", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-config-url"));
        properties.setProperty("config-service-port", (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.a37-service-config-port"));
        properties.setProperty("iotspi-connector-groupId", iotConfig.getSez().getPluginGroup());
        properties.setProperty("iotspi-connector-artifactId", iotConfig.getSez().getPluginArtifact());
        properties.setProperty("iotspi-connector-version", iotConfig.getSez().getPluginVersion());
        
        return properties;
    }
 
    /**
     * Derives every name and path for a configuration from its id, the system temp directory, the
     * deployPath definition value, M2_HOME and CONFIG_DEPLOYBASEPATH.
     */
    private HashMap<String,String> getVariables (IotMicroserviceConfig config) {
        HashMap<String,String> variables = new HashMap<>();

        // The configuration id holds the script in its first two characters and the section after the separator
        String script =  config.getId().substring(0, 2);
        // Ids shorter than three characters make substring throw StringIndexOutOfBoundsException,
        // and the character at index 2 is skipped. Example: "s1_main" gives script "s1" and
        // section "main".
        String section = config.getId().substring(3);
                  
        String tempDirectory = System.getProperty("java.io.tmpdir");
        String autodeployDir = (String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.deployPath");
        // M2_HOME must be set: its value becomes the Maven home of every invoker in create, and
        // new File(null) throws NullPointerException.
        String mavenHome = System.getenv("M2_HOME");
        File file = new File(CONFIG_DEPLOYBASEPATH);
        if (!file.exists()) {
            // mkdir creates only the last directory level, and its result is ignored.
            file.mkdir();
        }
        
        // Example: script "s1" and section "main" give artifactId_i "iot-service-a37-s1-main",
        // which is built at tmp/iot-service-a37-s1-main/target/iot-service-a37-s1-main.war.
        String artifactId_i = "iot-service-a37-"+script.trim()+"-"+section.trim();
        String warFile = tempDirectory+"/"+artifactId_i+"/target/"+artifactId_i+".war";
        String autodeployWarFile = autodeployDir+"/"+artifactId_i+".war";
        String path_i = tempDirectory+"/"+artifactId_i;
        // CONFIG_DEPLOYBASEPATH is joined without a separator, so it must end with one for the
        // file to land inside that directory.
        String pathWarDeploy = CONFIG_DEPLOYBASEPATH+artifactId_i+".war";

        String artifactId_e = "iot-ext-service-a37-"+script.trim()+"-"+section.trim();
        String jarFile = tempDirectory+"/"+artifactId_e+"/target/"+artifactId_e+".jar";
        String autodeployJarFile = autodeployDir+"/"+artifactId_e+".jar";
        String path_e = tempDirectory+"/"+artifactId_e;
        String pathJarDeploy = CONFIG_DEPLOYBASEPATH+artifactId_e+".jar";
        
        variables.put("script", script);
        variables.put("section", section);
        variables.put("autodeployDir", autodeployDir);
        variables.put("tempDirectory", tempDirectory);
        variables.put("mavenHome", mavenHome);
        
        variables.put("artifactId_i", artifactId_i);
        variables.put("autodeployWarFile", autodeployWarFile);
        variables.put("warFile", warFile);
        variables.put("path_i", path_i);
        variables.put("pathWarDeploy", pathWarDeploy);
        
        variables.put("artifactId_e", artifactId_e);
        variables.put("autodeployJarFile", autodeployJarFile);
        variables.put("jarFile", jarFile);
        variables.put("path_e", path_e);
        variables.put("pathJarDeploy", pathJarDeploy);
                
        return variables;
    }
  

    /**
     * Deletes children depth first and stops at the first failure, leaving whatever remains in
     * place; a path that does not exist gives false from delete.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Asks the config manager for every configuration with a FUN payload of IOT.LISTCONF and
     * decodes the JSON reply into a map from id to configuration. No reply, no payload or an empty
     * value gives an empty map, so the batch loops then do nothing.
     */
    public Map<String, IotMicroserviceConfig> getConfigurationsList() {

        Properties properties = new Properties();
        properties.putAll(IotMicroprofileHelper.getConfig(this.config,"iot-config-manager",true).getProperties());
        IotMessage iotMessage = new IotMessage();
        iotMessage.setFrom(this.service.getMicroserviceDefinition().getUuid());
        // Messages go from this deployer's UUID to the target's UUID followed by ".in".
        iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
        PayloadObject requestPayload = new PayloadObject(PayloadType.FUN,"IOT.LISTCONF");
        iotMessage.setPayload(requestPayload);
        IotMessage response = service.request(iotMessage);
        Map<String,IotMicroserviceConfig> map = new HashMap<String,IotMicroserviceConfig>();
        if ((response != null) && (response.getPayload() != null)) {
            String a37list = response.getPayload().getValue();
            if ((a37list != null) && (a37list.length() > 0)) {
                Type typeOfHashMap = new TypeToken<Map<String, IotMicroserviceConfig>>() {}.getType();
                map = new Gson().fromJson(a37list, typeOfHashMap); 
            }
        }
        return map;
    }
    
    private IotMicroserviceConfig getConfiguration(String id) {
        Properties properties = new Properties();
        properties.putAll(IotMicroprofileHelper.getConfig(this.config,"iot-config-manager",true).getProperties());
        IotMessage iotMessage = new IotMessage();
        iotMessage.setFrom(this.service.getMicroserviceDefinition().getUuid());
        iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("IOT.GETCONF",id);
        // The request payload is the JSON of a one-entry map from IOT.GETCONF to the id.
        PayloadObject requestPayload = new PayloadObject(PayloadType.MAP,new Gson().toJson(parameters));
        iotMessage.setPayload(requestPayload);
        IotMessage response = service.request(iotMessage);
        if (response == null) return null; // iot-config-manager did not answer (e.g. a section it does not know)

        String jsonConfig = response.getPayload().getValue();
        // A null or empty reply value makes Gson return null, which callers treat like a missing
        // configuration.
        return new Gson().fromJson(jsonConfig, IotMicroserviceConfig.class);
    }

}
