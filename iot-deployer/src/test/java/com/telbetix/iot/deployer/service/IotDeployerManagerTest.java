/*
 * Drives IotDeployerManager through IotDeployerService.manageInvokeRequest, using a service
 * subclass that records each outgoing message and answers config-manager requests from an
 * in-memory map of sections. setUp empties and recreates the build directory CONFIG_DEPLOYBASEPATH
 * and a deploy directory under the system temp dir. It then fills the definition's other values
 * with the archetype and plug-in coordinates, and links manager and service to each other by
 * reflection. Each test sends a FUN or MAP payload and checks the string answer and the files left
 * on disk. One internal and one external section are stored, and the build test runs only when the
 * local Maven repository holds the archetypes.
 */
package com.telbetix.iot.deployer.service;

import static com.telbetix.iot.commons.microprofile.IotMicroprofileHelper.CONFIG_DEPLOYBASEPATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.iot.commons.microprofile.IotConfigSource;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.SezConf;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.junit.Before;
import org.junit.Test;

/**
 * iot-deployer's jobs through IotDeployerService and IotDeployerManager. The service answers the requests the
 * manager sends as iot-config-manager (IOT.LISTCONF, IOT.GETCONF) and iot-gateway would; files go under target/.
 */
public class IotDeployerManagerTest {

	/**
	 * INTERNAL has no External property in its SezConf and is expected to come out as a war;
	 * EXTERNAL has External set to 1 and is expected as a runnable jar.
	 */
	static final String INTERNAL = "A1.SEZ01";
	static final String EXTERNAL = "A1.SEZ02";

	/**
	 * Overrides the outbound side of the service: request answers as iot-config-manager would, the
	 * log methods print to stdout, and the definition is one object that setUp fills.
	 */
	static class DeployerService extends IotDeployerService {
		final IotMicroserviceDef def = new IotMicroserviceDef();
		/**
		 * Sections keyed by id: a FUN request gets the whole map serialized, and any other request
		 * gets the entry named by IOT.GETCONF.
		 */
		final Map<String, IotMicroserviceConfig> configs = new HashMap<String, IotMicroserviceConfig>();
		/**
		 * Every message passed to request, in call order, so a test can read the last one sent.
		 */
		final List<IotMessage> sent = new ArrayList<IotMessage>();

		@Override
		public IotMicroserviceDef getMicroserviceDefinition() {
			return def;
		}

		@Override
		public IotMessage request(IotMessage message) {
			sent.add(message);
			IotMessage response = new IotMessage();
			// Only the config-manager.in routing key gets a payload; any other key, such as
			// gateway.in, gets an IotMessage whose payload is null.
			if (message.getRoutingKey().equals("config-manager.in")) {
				// FUN is the list request and gets the map back as a MAP payload; any other type
				// is parsed as a JSON map whose IOT.GETCONF value names one section.
				if (message.getPayload().getType() == PayloadType.FUN) {
					response.setPayload(new PayloadObject(PayloadType.MAP, new Gson().toJson(configs)));
				} else {
					IotMicroserviceConfig config = configs.get(map(message.getPayload().getValue()).get("IOT.GETCONF"));
					// For an unknown id, null is returned in place of a response, so the manager
					// sees no answer at all.
					if (config == null) {
						return null; // iot-config-manager fails on a section the AS400 does not know: no answer
					}
					response.setPayload(new PayloadObject(PayloadType.TXT, new Gson().toJson(config)));
				}
			}
			return response;
		}

		@Override
		public void logInfo(String message) {
			System.out.println(message);
		}

		@Override
		public void logError(String message) {
			System.out.println(message);
		}

		@Override
		public void logError(Throwable exception) {
			exception.printStackTrace();
		}
	}

	DeployerService service;
	IotDeployerManager manager;
	File deployPath;

	@Before
	public void setUp() throws Exception {
		// The deploy directory is cleared on every run, so the deploy and undeploy checks see only
		// the files this test makes.
		deployPath = new File(System.getProperty("java.io.tmpdir"), "autodeploy");
		// CONFIG_DEPLOYBASEPATH is used as a prefix with file names appended directly; recreating
		// it empty lets the tests count the files in it.
		FileUtils.deleteDirectory(new File(CONFIG_DEPLOYBASEPATH));
		FileUtils.deleteDirectory(deployPath);
		new File(CONFIG_DEPLOYBASEPATH).mkdirs();
		deployPath.mkdirs();

		service = new DeployerService();
		// The destroy message the gateway receives must carry this UUID as its from.
		service.def.setUuid("iot-deployer");
		Map<String, Object> values = service.def.getOtherValues();
		values.put("iotMicroservice.deployPath", deployPath.getPath());
		// Suffix _I keys serve the internal war build and _E keys the external jar build; both
		// share group, version and package prefix, and only the archetype artifact differs.
		for (String mode : Arrays.asList("_I", "_E")) {
			values.put("iotMicroservice.archetypeGroupId" + mode, "com.telbetix.iot");
			values.put("iotMicroservice.archetypeVersion" + mode, "1.0.0-SNAPSHOT");
			values.put("iotMicroservice.a37-service-package" + mode, "com.telbetix.iot.a37.");
		}
		values.put("iotMicroservice.archetypeArtifactId_I", "iot-service-a37-archetype");
		values.put("iotMicroservice.archetypeArtifactId_E", "iot-ext-service-a37-archetype");
		values.put("iotMicroservice.a37-service-groupId", "com.telbetix.iot.plugin");
		values.put("iotMicroservice.a37-service-version", "1.0.0");
		values.put("iotMicroservice.a37-service-url_I", "http://localhost");
		values.put("iotMicroservice.a37-service-port_I", "8080");
		for (String peer : Arrays.asList("gateway", "config")) {
			values.put("iotMicroservice.a37-service-" + peer + "-url", "http://localhost");
			values.put("iotMicroservice.a37-service-" + peer + "-port", "8080");
		}
		// Passing null leaves INTERNAL with no External, ExtUrl or ExtPort; EXTERNAL gets port
		// 9091, which must reappear in the jar's configuration.
		service.configs.put(INTERNAL, section(INTERNAL, null));
		service.configs.put(EXTERNAL, section(EXTERNAL, "1"));

		manager = new IotDeployerManager();
		// The Config offers only getConfigSources, with sources whose UUIDs config-manager and
		// gateway match the expected routing keys config-manager.in and gateway.in; the two set
		// calls then link manager and service both ways through their declared fields.
		manager.config = config(source("iot-config-manager", "config-manager"), source("iot-gateway", "gateway"));
		set(IotDeployerManager.class, manager, "service", service);
		set(IotDeployerService.class, service, "manager", manager);
	}

	@Test
	public void createBuildsTheInternalWarAndTheExternalJarFromTheArchetypes() throws Exception {
		// assumeTrue skips rather than fails when the archetype or the iot-service-a37 plug-in is
		// missing from the local Maven repository that the creation needs.
		File repository = new File(System.getProperty("localRepository"), "com/telbetix/iot");
		assumeTrue("the archetypes and plug-ins are installed (mvn -B install)",
				new File(repository, "iot-ext-service-a37-archetype").isDirectory()
						&& new File(repository, "iot-service-a37").isDirectory());

		// IOT.CPA as a FUN payload creates every section, and the answer is the JSON string "ok",
		// quotes included.
		assertEquals("\"ok\"", invoke(PayloadType.FUN, "IOT.CPA"));

		// The archive name is the artifact plus the section id with dots turned into dashes, so
		// A1.SEZ01 becomes iot-service-a37-A1-SEZ01.war.
		File war = new File(CONFIG_DEPLOYBASEPATH + "iot-service-a37-A1-SEZ01.war");
		Properties warConfig = entry(war, "WEB-INF/classes/iot-service-config.properties");
		assertEquals(INTERNAL, warConfig.getProperty("iotMicroservice.UUID"));
		assertEquals("http://localhost:8080/iot-service-a37-A1-SEZ01", warConfig.getProperty("iotMicroservice.URL"));
		// The bootstrap class inside WEB-INF/classes shows that the plug-in classes were packed
		// into the war.
		try (JarFile warFile = new JarFile(war)) {
			assertTrue(warFile.getJarEntry("WEB-INF/classes/com/telbetix/iot/service/a37/bootstrap/ServiceA37Bootstrap.class") != null);
		}
		File jar = new File(CONFIG_DEPLOYBASEPATH + "iot-ext-service-a37-A1-SEZ02.jar");
		Properties jarConfig = entry(jar, "iot-service-config.properties");
		// The external port comes from the section's ExtPort, 9091.
		assertEquals("9091", jarConfig.getProperty("iotMicroservice.port"));
		assertEquals("http://localhost:8080/iot-gateway", jarConfig.getProperty("iotMicroservice.gateway.URL"));
		try (JarFile jarFile = new JarFile(jar)) {
			// The jar must start on its own, so its manifest names ExternalPlugin as Main-Class.
			assertEquals("com.telbetix.iot.extservice.a37.ExternalPlugin",
					jarFile.getManifest().getMainAttributes().getValue("Main-Class"));
		}
	}

	@Test
	public void deployCopiesTheWarToTheDeployPathAndUndeployRemovesIt() throws Exception {
		// Deploy only needs a built file to copy; the content "war" lets the copy be compared
		// exactly.
		FileUtils.write(new File(CONFIG_DEPLOYBASEPATH + "iot-service-a37-A1-SEZ01.war"), "war", "UTF-8");
		File deployed = new File(deployPath, "iot-service-a37-A1-SEZ01.war");

		// A first DPL copies the file and answers OK, and a second DPL of the same section answers
		// KO while the file is there. Then UDP removes the file with OK, and a repeated UDP
		// answers KO.
		assertEquals("OK", invoke(PayloadType.MAP, "{\"IOT.DPL\":\"" + INTERNAL + "\"}"));
		assertEquals("war", FileUtils.readFileToString(deployed, "UTF-8"));
		assertEquals("KO", invoke(PayloadType.MAP, "{\"IOT.DPL\":\"" + INTERNAL + "\"}"));
		assertEquals("OK", invoke(PayloadType.MAP, "{\"IOT.UDP\":\"" + INTERNAL + "\"}"));
		assertFalse(deployed.exists());
		assertEquals("KO", invoke(PayloadType.MAP, "{\"IOT.UDP\":\"" + INTERNAL + "\"}"));
	}

	@Test
	public void undeployOfAnExternalPluginSendsDestroyPluginToTheGateway() {
		// No file is deployed for EXTERNAL, yet undeploy answers OK; the test checks it through
		// the last message sent.
		assertEquals("OK", invoke(PayloadType.MAP, "{\"IOT.UDP\":\"" + EXTERNAL + "\"}"));

		// The last entry of sent is the destroy message, since request records messages in order.
		IotMessage destroy = service.sent.get(service.sent.size() - 1);
		assertEquals("gateway.in", destroy.getRoutingKey());
		assertEquals("iot-deployer", destroy.getFrom());
		assertEquals(Collections.singletonMap("DESTROY.PLUGIN", EXTERNAL), map(destroy.getPayload().getValue()));
	}

	@Test
	public void listsReportTheDeployablesAndWhichFilesExist() throws Exception {
		// Only the external jar exists on disk, so the existence answers must differ between the
		// two sections.
		FileUtils.write(new File(CONFIG_DEPLOYBASEPATH + "iot-ext-service-a37-A1-SEZ02.jar"), "jar", "UTF-8");

		// DEPLOYABLE.LIST must return exactly the sections the config manager lists, keyed by id.
		Map<String, IotMicroserviceConfig> deployables = new Gson().fromJson(invoke(PayloadType.FUN, "DEPLOYABLE.LIST"),
				new TypeToken<Map<String, IotMicroserviceConfig>>() {}.getType());
		assertEquals(service.configs.keySet(), deployables.keySet());
		// WAREXIST.LIST maps each id to whether its archive exists, and IOT.WAREXT answers 1 or 0
		// for a single id.
		Map<String, Boolean> exist = new Gson().fromJson(invoke(PayloadType.FUN, "WAREXIST.LIST"),
				new TypeToken<Map<String, Boolean>>() {}.getType());
		assertEquals(Boolean.FALSE, exist.get(INTERNAL));
		assertEquals(Boolean.TRUE, exist.get(EXTERNAL));
		assertEquals("1", invoke(PayloadType.MAP, "{\"IOT.WAREXT\":\"" + EXTERNAL + "\"}"));
		assertEquals("0", invoke(PayloadType.MAP, "{\"IOT.WAREXT\":\"" + INTERNAL + "\"}"));
	}

	@Test
	public void aSectionTheConfigManagerDoesNotKnowIsNeitherCreatedNorDeployed() throws Exception {
		// ZZ.NOPE is not in configs, so the fake config manager gives no answer; creation, deploy
		// and undeploy must all fail and both directories stay empty.
		assertFalse(manager.create("ZZ.NOPE"));
		assertEquals("KO", invoke(PayloadType.MAP, "{\"IOT.DPL\":\"ZZ.NOPE\"}"));
		assertEquals("KO", invoke(PayloadType.MAP, "{\"IOT.UDP\":\"ZZ.NOPE\"}"));
		assertEquals(0, new File(CONFIG_DEPLOYBASEPATH).list().length);
		assertEquals(0, deployPath.list().length);
	}

	@Test
	public void deployAllDeploysNoPluginWhoseCreationFailed() throws Exception {
		// Only INTERNAL is left to build, and a war from an earlier build is already present: a
		// failed createAll must still deploy nothing, not even that file.
		service.configs.remove(EXTERNAL);
		service.def.getOtherValues().put("iotMicroservice.a37-service-groupId", ""); // archetype:generate fails
		FileUtils.write(new File(CONFIG_DEPLOYBASEPATH + "iot-service-a37-A1-SEZ01.war"), "old war", "UTF-8");

		assertFalse(manager.createAll());
		assertEquals(0, deployPath.list().length);
	}

	/**
	 * Sends a request with no routing key or sender and returns the payload value of the answer; a
	 * null answer or payload ends in a NullPointerException.
	 */
	private String invoke(PayloadType type, String value) {
		IotMessage request = new IotMessage();
		request.setPayload(new PayloadObject(type, value));
		return service.manageInvokeRequest(request).getPayload().getValue();
	}

	/**
	 * Builds a section with the same plug-in coordinates each time; a non-null external adds
	 * External, ExtUrl and ExtPort.
	 */
	private static IotMicroserviceConfig section(String id, String external) {
		SezConf conf = new SezConf();
		if (external != null) {
			conf.getPropertyTable().put("External", external);
			conf.getPropertyTable().put("ExtUrl", "http://localhost");
			conf.getPropertyTable().put("ExtPort", "9091");
		}
		Sez sez = new Sez();
		sez.setId(id);
		sez.setConf(conf);
		sez.setPluginGroup("com.telbetix.iot");
		sez.setPluginArtifact("telbetix-com");
		sez.setPluginVersion("1.0.0-SNAPSHOT");
		IotMicroserviceConfig config = new IotMicroserviceConfig();
		config.setId(id);
		config.setSez(sez);
		return config;
	}

	/**
	 * Parses a JSON object into a string map, for request payloads and for the destroy payload.
	 */
	private static Map<String, String> map(String json) {
		return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
	}

	/**
	 * Reads one properties entry inside a war or jar; a name that is absent makes the test fail
	 * with an exception.
	 */
	private static Properties entry(File archive, String name) throws Exception {
		Properties properties = new Properties();
		try (JarFile jar = new JarFile(archive); InputStream in = jar.getInputStream(jar.getEntry(name))) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * A source that holds only iotMicroservice.UUID, named after the peer plus .properties.
	 */
	private static ConfigSource source(String name, String uuid) {
		Properties properties = new Properties();
		properties.setProperty("iotMicroservice.UUID", uuid);
		return new IotConfigSource(name + ".properties", Collections.singletonList(properties));
	}

	/**
	 * Every method except getConfigSources throws, so any other use of the configuration makes the
	 * test fail at once.
	 */
	private static Config config(final ConfigSource... sources) {
		return new Config() {
			public <T> T getValue(String name, Class<T> type) {
				throw new UnsupportedOperationException();
			}

			public <T> Optional<T> getOptionalValue(String name, Class<T> type) {
				throw new UnsupportedOperationException();
			}

			public Iterable<String> getPropertyNames() {
				throw new UnsupportedOperationException();
			}

			public Iterable<ConfigSource> getConfigSources() {
				return Arrays.asList(sources);
			}
		};
	}

	/**
	 * getDeclaredField finds only fields declared on type itself, so type must be the declaring
	 * class; setAccessible allows writing a non-public field.
	 */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
