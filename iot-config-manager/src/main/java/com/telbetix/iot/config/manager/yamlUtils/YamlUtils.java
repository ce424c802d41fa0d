/*
 * Stores microservice configurations as YAML files named after their id in the configuration
 * folder, and reads them back one at a time or all together. A single id becomes a file path
 * through configFile, which also checks that the path stays inside that folder. Private fields are
 * turned on for both the writer and the reader, so the same fields are saved and restored. Errors
 * are logged through the given service rather than thrown, and readers then return null or a
 * shorter list.
 */
package com.telbetix.iot.config.manager.yamlUtils;

import com.esotericsoftware.yamlbeans.YamlReader;
import com.esotericsoftware.yamlbeans.YamlWriter;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.config.IotMicroserviceConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YamlUtils {
  /**
   * Each call replaces these with a fresh writer or reader, so they hold no state between calls.
   */
  private YamlWriter writer;
  private YamlReader reader;

  public void writeConfig(IotMicroserviceImpl service, IotMicroserviceConfig configuration) {
    // A path rejected by configFile lands in the catch below, so nothing is written.
    try (FileWriter file = new FileWriter(configFile(configuration.getId()))) {
      writer = new YamlWriter(file);
      // Sez keeps its configuration in the field sezConf (getConf/setConf): written as a field
      writer.getConfig().setPrivateFields(true);
      writer.write(configuration);
      writer.close();
    } catch (IOException e) {
      service.logError(e);
    }
  }

  /**
   * Returns null when the file is missing, the path is rejected or the read fails.
   */
  public IotMicroserviceConfig readConfig(IotMicroserviceImpl service, String configurationId) {
    IotMicroserviceConfig config = null;
    try (FileReader file = new FileReader(configFile(configurationId))) {
      reader = new YamlReader(file);
      reader.getConfig().setPrivateFields(true);
      config = (IotMicroserviceConfig) reader.read();
      reader.close();
    } catch (IOException e) {
      service.logError(e);
    }

    return config;
  }

  /**
   * The id is appended straight to the base path, so that path must end with a separator. For
   * example, base "conf/" and id "../x" give "conf/../x.yml". Its canonical form lies outside
   * "conf", so it is refused.
   */
  private File configFile(String configurationId) throws IOException {
    String basePath = IotMicroprofileHelper.CONFIG_BASEPATH;
    // An empty base path means the working directory.
    File baseDir = new File(basePath.isEmpty() ? "." : basePath).getCanonicalFile();
    File file = new File(basePath + configurationId.trim() + ".yml");
    if (!file.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
      throw new IOException("Configuration path outside of config folder: " + configurationId);
    }
    return file;
  }

  public List<IotMicroserviceConfig> getConfigurations(IotMicroserviceImpl service) {
    List<IotMicroserviceConfig> fileConfiguration = new ArrayList<IotMicroserviceConfig>();
    File folder = new File(IotMicroprofileHelper.CONFIG_BASEPATH);

    FilenameFilter ymlFileFilter =
        new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            if (name.endsWith(".yml")) {
              return true;
            }
            return false;
          }
        };
    // These names are re-read against the base path, matching what configFile builds.
    File[] files = folder.listFiles(ymlFileFilter);
    // listFiles returns null when the folder does not exist
    if (files == null) {
      return fileConfiguration;
    }
    for (File file : files) {

      try (FileReader fileReader = new FileReader(IotMicroprofileHelper.CONFIG_BASEPATH + file.getName())) {
        reader = new YamlReader(fileReader);
        reader.getConfig().setPrivateFields(true);
        IotMicroserviceConfig config = (IotMicroserviceConfig) reader.read();
        // an empty file has no configuration
        if (config != null) {
          fileConfiguration.add(config);
        }
        reader.close();
      } catch (IOException e) {
        service.logError(e);
      }
    }
    // Sorted by ascending id.
    Collections.sort(fileConfiguration, new CustomComparator());
    return fileConfiguration;
  }

  /**
   * Removes every .yml file in the configuration folder and returns at once when the folder is
   * missing.
   */
  public void deleteConfigs() {
    File folder = new File(IotMicroprofileHelper.CONFIG_BASEPATH);
    FilenameFilter ymlFileFilter =
        new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            if (name.endsWith(".yml")) {
              return true;
            }
            return false;
          }
        };

    File[] files = folder.listFiles(ymlFileFilter);
    if (files == null) {
      return;
    }
    for (File file : files) {
      file.delete();
    }
  }

  public class CustomComparator implements Comparator<IotMicroserviceConfig> {

    @Override
    public int compare(IotMicroserviceConfig o1, IotMicroserviceConfig o2) {
      // Ids must be non-null here.
      return o1.getId().compareTo(o2.getId());
    }
  }
}
