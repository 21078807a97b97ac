/*
 * Base for settings panels that edit one configuration object of type T and can import or export
 * it as XML. Subclasses supply the conversions: getConfiguration gives the live object,
 * newConfiguration an empty one, updateConfiguration copies widget state into an object, and
 * applyConfiguration copies an object into the widgets. init loads the live object, and save
 * writes the widgets back into it and calls configurationUpdated. Export fills a fresh object and
 * writes it to a file. Import reads a file, takes the section matching this panel, and if the type
 * is right applies it to the widgets only.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationExporter;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.XmlFiles;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public abstract class AbstractImportExportSettingsPanel<T extends ConfigInitializer> extends SettingsPanel
        implements
        ImportExportPanel<T> {
   public AbstractImportExportSettingsPanel(String title) {
      super(title);
   }

   public AbstractImportExportSettingsPanel(Strings_ title) {
      super(BundleUtils.getString(title));
   }

   @Override
   protected void init() {
      applyConfiguration(getConfiguration());
   }

   @Override
   public boolean save() {
      // The live configuration is changed in place before configurationUpdated runs, so the hook
      // sees the new values.
      updateConfiguration(getConfiguration());
      configurationUpdated();
      return true;
   }

   @Override
   public void doImport() {
      JFileChooser fileChooser = null;
      (fileChooser = createFileChooser()).setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Cancelling the dialog or choosing no file ends the import with no message.
      if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
         return;
      File configFile;
      if ((configFile = fileChooser.getSelectedFile()) == null)
         return;
      // A file that cannot be read or parsed gives null here, with the exception logged, and so
      // falls through to the type-mismatch error.
      Object config = readConfiguration(configFile);
      // A file may hold a whole Configuration or a CharlesExport; the section matching this
      // panel's title is taken from it. Any other object is checked as it is.
      if (config instanceof Configuration) {
         // The exporter is looked up by this panel's title; with no exporter, the whole object
         // goes on unchanged to the type check below.
         ConfigExporter<?> exporter;
         if ((exporter = ConfigurationExporter.getInstance().getExporter(getTitle())) != null)
            config = exporter.getFromConfig((Configuration) config);
      } else if (config instanceof CharlesExport) {
         ConfigExporter<?> exporter;
         if ((exporter = ConfigurationExporter.getInstance().getExporter(getTitle())) != null)
            config = exporter.getFromExport((CharlesExport) config);
      }
      // Resolve the type argument given to ImportExportPanel along the class hierarchy
      Class<?> currentClass = getClass();
      Class<?> targetInterface = ImportExportPanel.class;
      Map<TypeVariable<?>, Type> resolvedTypes = new HashMap<TypeVariable<?>, Type>();
      Type type = null;
      search:
      for (Class<?> c = currentClass; c != null; c = c.getSuperclass()) {
         for (Type t : c.getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType().equals(targetInterface)) {
               type = ((ParameterizedType) t).getActualTypeArguments()[0];
               // Example: for ACLSettingsPanel no interface matches, so T of this class is
               // recorded as AccessControlConfiguration; at this class the interface argument T is
               // then looked up in the map, giving AccessControlConfiguration.
               while (type instanceof TypeVariable<?>) {
                  type = resolvedTypes.get(type);
               }
               break search;
            }
         }

         Class<?> superClass = c.getSuperclass();
         if (superClass != null) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
               Type[] actualTypes = ((ParameterizedType) superType).getActualTypeArguments();
               TypeVariable<?>[] typeParameters = superClass.getTypeParameters();
               for (int j = 0; j < actualTypes.length; j++)
                  resolvedTypes.put(typeParameters[j], actualTypes[j]);
            }
         }
      }
      Class<T> clazz = (type instanceof Class<?> ? (Class<T>) type : null);
      // The object must be non-null and an instance of the resolved type; anything else, such as
      // another panel's section, is reported through the context's error method with the file and
      // the expected type.
      if (config != null && clazz.isInstance(config)) {
         importConfiguration((T) (ConfigInitializer) clazz.cast(config));
      } else {
         CharlesContext.getInstance().error("Incorrect configuration type", String.format(
                 "The file '%s' did not contain configuration of type %s", new Object[] { fileChooser.getSelectedFile(),
                         clazz.getSimpleName() }));
      }
   }

   @Override
   public void doExport() {
      JFileChooser fileChooser = null;
      (fileChooser = createFileChooser()).setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Pre-fills the file name from the panel title.
      fileChooser.setSelectedFile(new File(String.valueOf(getTitle()) + ".xml"));
      if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
         File chosenFile;
         // A name without the .xml suffix gets it added in the same directory, so "acl" becomes
         // "acl.xml"; the check is case-sensitive, so "ACL.XML" also gets ".xml" added.
         if (!(chosenFile = fileChooser.getSelectedFile()).getName().endsWith(".xml"))
            chosenFile = new File(chosenFile.getParentFile(), String.valueOf(chosenFile.getName()) + ".xml");
         // Exports a fresh object filled from the widgets, so unsaved edits are included and the
         // live configuration is left untouched.
         if (!writeConfiguration(exportConfiguration(), chosenFile))
            CharlesContext.getInstance().error("Export failed", String.format(
                    "The configuration could not be written to '%s'", new Object[] { chosenFile }));
      }
   }

   @Override
   public void prepareForImportExportButtons(@NonNull JButton exportButton, @NonNull JButton exportAllButton) {
   }

   /**
    * newConfiguration gives an empty object, which updateConfiguration then fills from the
    * widgets.
    */
   protected final @NonNull T exportConfiguration() {
      ConfigInitializer config;
      updateConfiguration((T) (config = newConfiguration()));
      return (T) config;
   }

   /**
    * Only the widgets change here; the live configuration takes the values when save runs.
    */
   public final void importConfiguration(@NonNull T config) {
      applyConfiguration(config);
   }

   protected abstract @NonNull T getConfiguration();

   protected abstract @NonNull T newConfiguration();

   protected abstract void updateConfiguration(@NonNull T config);

   protected abstract void applyConfiguration(@NonNull T config);

   protected abstract void configurationUpdated();

   /**
    * Adds an .xml filter, described with the panel title, to the chooser returned by
    * FileChooserUtil.getChooser.
    */
   private JFileChooser createFileChooser() {
      JFileChooser fileChooser = FileChooserUtil.getChooser();
      ExtensionFileFilter filter;
      (filter = new ExtensionFileFilter()).addExtension("xml");
      filter.setDescription(String.valueOf(getTitle()) + " XML Files");
      fileChooser.addChoosableFileFilter(filter);
      return fileChooser;
   }

   /**
    * Any exception while parsing is logged as a warning and turned into null, so callers treat a
    * bad file as no configuration.
    */
   private static Object readConfiguration(@NonNull File file) {
      try {
         return XmlFiles.readXml(file);
      } catch (Exception t) {
         log.warn(t.toString(), t);
         return null;
      }
   }

   /**
    * Logs the failure and returns false instead of throwing, so doExport can show its own error.
    */
   private static boolean writeConfiguration(@NonNull ConfigInitializer config, @NonNull File file) {
      try {
         XmlFiles.writeXml(file, config);
         return true;
      } catch (Exception t) {
         log.warn(t.toString(), t);
         return false;
      }
   }
}
