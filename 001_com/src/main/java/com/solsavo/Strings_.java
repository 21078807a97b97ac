/*
 * Gives each piece of interface text a fixed lookup key and reads that text from either a
 * ResourceBundle or a Properties object. Each constant passes one dot-separated key to the
 * constructor, which keeps it in the constant's own field. getKey returns the key as it is, and
 * the two from overloads use it to look up the text in whatever source the caller supplies. The
 * enum holds no other state, so calls may come in any order once the caller has a loaded bundle or
 * property set. The constants are grouped by the key's first segment: action, help, label, lib,
 * menu, settings, ssl, tools and window.
 */
package com.solsavo;

import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Each constant's name is its key upper-cased with the dots turned into underscores, so
 * "action.closeAll.name" becomes ACTION_CLOSEALL_NAME. A name can therefore be found from a key
 * found in a resource file, and the reverse. Declaration order sets ordinal() and the iteration
 * order of values(), so inserting a constant in the middle shifts the ordinal of every later one.
 */
public enum Strings_ {

  /**
   * Most action keys come in pairs, a ".name" label and a ".blurb" description. Some, such as
   * findNext, closeAll and repeatValidate, have only ".name", so a lookup of a ".blurb" key for
   * those has no constant here.
   */
  ACTION_ABOUT_NAME("action.about.name"),
  ACTION_CLEAR_BLURB("action.clear.blurb"),
  ACTION_CLEAR_NAME("action.clear.name"),
  ACTION_CLOSE_BLURB("action.close.blurb"),
  ACTION_CLOSE_NAME("action.close.name"),
  ACTION_CLOSEALL_NAME("action.closeAll.name"),
  ACTION_CLOSEOTHERS_NAME("action.closeOthers.name"),
  ACTION_COMPOSE_BLURB("action.compose.blurb"),
  ACTION_COMPOSE_NAME("action.compose.name"),
  ACTION_COMPOSENEW_BLURB("action.composeNew.blurb"),
  ACTION_COMPOSENEW_NAME("action.composeNew.name"),
  ACTION_COMPOSENEW_TITLE("action.composeNew.title"),
  /**
   * Toggle actions use ".disable" and ".enable" suffixes on one base key, and disable comes first
   * because the entries sort by key.
   */
  ACTION_DEBUGLOGGING_DISABLE("action.debugLogging.disable"),
  ACTION_DEBUGLOGGING_ENABLE("action.debugLogging.enable"),
  ACTION_EXPORT_BLURB("action.export.blurb"),
  ACTION_EXPORT_NAME("action.export.name"),
  ACTION_FIND_NAME("action.find.name"),
  ACTION_FINDIN_BLURB("action.findIn.blurb"),
  ACTION_FINDIN_NAME("action.findIn.name"),
  ACTION_FINDINSESSION_BLURB("action.findInSession.blurb"),
  ACTION_FINDINSESSION_NAME("action.findInSession.name"),
  ACTION_FINDNEXT_NAME("action.findNext.name"),
  ACTION_FINDNEXTINSESSION_BLURB("action.findNextInSession.blurb"),
  ACTION_FINDNEXTINSESSION_NAME("action.findNextInSession.name"),
  ACTION_FINDPREVIOUS_NAME("action.findPrevious.name"),
  ACTION_FINDPREVIOUSINSESSION_BLURB("action.findPreviousInSession.blurb"),
  ACTION_FINDPREVIOUSINSESSION_NAME("action.findPreviousInSession.name"),
  ACTION_IMPORT_BLURB("action.import.blurb"),
  ACTION_IMPORT_NAME("action.import.name"),
  ACTION_LOGTOFILE_DISABLE("action.logToFile.disable"),
  ACTION_LOGTOFILE_ENABLE("action.logToFile.enable"),
  ACTION_NEW_BLURB("action.new.blurb"),
  ACTION_NEW_NAME("action.new.name"),
  ACTION_OPEN_BLURB("action.open.blurb"),
  ACTION_OPEN_NAME("action.open.name"),
  ACTION_PUBLISH_BLURB("action.publish.blurb"),
  ACTION_PUBLISH_NAME("action.publish.name"),
  ACTION_REPEAT_BLURB("action.repeat.blurb"),
  ACTION_REPEAT_NAME("action.repeat.name"),
  ACTION_REPEATADVANCED_BLURB("action.repeatAdvanced.blurb"),
  ACTION_REPEATADVANCED_NAME("action.repeatAdvanced.name"),
  ACTION_REPEATVALIDATE_NAME("action.repeatValidate.name"),
  ACTION_SAVE_BLURB("action.save.blurb"),
  ACTION_SAVE_NAME("action.save.name"),
  ACTION_SAVEAS_BLURB("action.saveAs.blurb"),
  ACTION_SAVEAS_NAME("action.saveAs.name"),
  ACTION_SAVEROOTCERTIFICATE_NAME("action.saveRootCertificate.name"),
  ACTION_SEQUENCE_BLURB("action.sequence.blurb"),
  ACTION_SEQUENCE_NAME("action.sequence.name"),
  ACTION_STRUCTURE_BLURB("action.structure.blurb"),
  ACTION_STRUCTURE_NAME("action.structure.name"),
  ACTION_VALIDATE_BLURB("action.validate.blurb"),
  ACTION_VALIDATE_NAME("action.validate.name"),

  /**
   * Within a group the entries follow plain character order of the keys, so a key sorts just
   * before any key that extends it: "help.removeLicense" precedes "help.removeLicense.title".
   */
  HELP_CHECKFORUPDATES("help.checkForUpdates"),
  HELP_CSS("help.css"),
  HELP_ENTERLICENSE("help.enterLicense"),
  HELP_LOCALADDRESS("help.localAddress"),
  HELP_PURCHASE("help.purchase"),
  HELP_REGISTERCHARLES("help.registerCharles"),
  HELP_REGISTEREDTO("help.registeredTo"),
  HELP_REMOVELICENSE("help.removeLicense"),
  HELP_REMOVELICENSE_TITLE("help.removeLicense.title"),
  /**
   * This ordering is case-sensitive, by character code. "installJava" and "installRemote" come
   * before "installiOS" because 'J' (74) and 'R' (82) are lower than 'i' (105).
   */
  HELP_SSL_INSTALLJAVA("help.ssl.installJava"),
  HELP_SSL_INSTALLREMOTE("help.ssl.installRemote"),
  HELP_SSL_INSTALLIOS("help.ssl.installiOS"),
  HELP_SSL_RESET("help.ssl.reset"),
  HELP_SSL_RESET_TITLE("help.ssl.reset.title"),
  HELP_SSL_ROOTCERTIFICATEEXPORT("help.ssl.rootCertificateExport"),
  HELP_SSL_ROOTCERTIFICATEHELP("help.ssl.rootCertificateHelp"),
  HELP_SSL_ROOTCERTIFICATEHELP_TITLE("help.ssl.rootCertificateHelp.title"),
  HELP_SSL_ROOTCERTIFICATEINSTALL("help.ssl.rootCertificateInstall"),
  HELP_SSL_SHOWPASSWORD("help.ssl.showPassword"),
  HELP_VISITWEBSITE("help.visitWebsite"),

  /**
   * Label keys have only two segments, "label." and a camel-case word, with no ".name" or ".blurb"
   * suffix.
   */
  LABEL_ADDENTRY("label.addEntry"),
  LABEL_ADDFILEPART("label.addFilePart"),
  LABEL_ADDREPEAT("label.addRepeat"),
  LABEL_ADDTEXTPART("label.addTextPart"),
  LABEL_ADDRESS("label.address"),
  LABEL_CLEAR("label.clear"),
  LABEL_CLEARENTIREMESSAGE("label.clearEntireMessage"),
  LABEL_CLEARSORT("label.clearSort"),
  LABEL_CLEARUNKNOWNFIELDS("label.clearUnknownFields"),
  LABEL_CLEARVALUE("label.clearValue"),
  LABEL_COPYCHART("label.copyChart"),
  LABEL_DELETECUSTOMCOLUMN("label.deleteCustomColumn"),
  LABEL_DELETEENTRY("label.deleteEntry"),
  LABEL_DELETEPART("label.deletePart"),
  LABEL_DELETEREPEAT("label.deleteRepeat"),
  LABEL_ENDPORT("label.endPort"),
  LABEL_EXPORTCHART("label.exportChart"),
  LABEL_HOSTNAME("label.hostname"),
  LABEL_INSERTAFTER("label.insertAfter"),
  LABEL_INSERTBEFORE("label.insertBefore"),
  LABEL_INSERTNEW("label.insertNew"),
  LABEL_IPADDRESS("label.ipAddress"),
  LABEL_IPRANGE("label.ipRange"),
  LABEL_LOCALPORT("label.localPort"),
  LABEL_MOVEDOWN("label.moveDown"),
  LABEL_MOVEUP("label.moveUp"),
  LABEL_NETWORKINTERFACE("label.networkInterface"),
  LABEL_NEWCUSTOMHEADERCOLUMN("label.newCustomHeaderColumn"),
  LABEL_NEXT("label.next"),
  LABEL_PREVIOUS("label.previous"),
  LABEL_REMOTEHOST("label.remoteHost"),
  LABEL_REMOTEPORT("label.remotePort"),
  LABEL_RESETCOLUMNS("label.resetColumns"),
  LABEL_SHOWCERTIFICATECHAIN("label.showCertificateChain"),
  LABEL_STARTPORT("label.startPort"),
  LABEL_TYPE("label.type"),

  /**
   * The middle segment keeps its upper-case letters from the key, "LocationsTableHelper", even
   * though the constant name folds it to capitals.
   */
  LIB_LOCATIONSTABLEHELPER_BLURB("lib.LocationsTableHelper.blurb"),
  LIB_LOCATIONSTABLEHELPER_EDITOR_BLURB("lib.LocationsTableHelper.editor.blurb"),
  LIB_LOCATIONSTABLEHELPER_EDITOR_HELP("lib.LocationsTableHelper.editor.help"),

  /**
   * Menu keys for proxy toggles follow the same ".start"/".stop" and ".enable"/".disable" pairing
   * as the action keys, with the first of each pair chosen by sort order.
   */
  MENU_EDIT_NAME("menu.edit.name"),
  MENU_EDIT_SELECTALL("menu.edit.selectAll"),
  MENU_FILE_NAME("menu.file.name"),
  MENU_PROXY_BREAKPOINTS_DISABLE("menu.proxy.breakpoints.disable"),
  MENU_PROXY_BREAKPOINTS_ENABLE("menu.proxy.breakpoints.enable"),
  MENU_PROXY_MACOS_PROXY("menu.proxy.macOS.proxy"),
  MENU_PROXY_MOZILLA_PROXY("menu.proxy.mozilla.proxy"),
  MENU_PROXY_NAME("menu.proxy.name"),
  MENU_PROXY_RECORDING_START("menu.proxy.recording.start"),
  MENU_PROXY_RECORDING_STOP("menu.proxy.recording.stop"),
  MENU_PROXY_SSLPROXYING_START("menu.proxy.sslProxying.start"),
  MENU_PROXY_SSLPROXYING_STOP("menu.proxy.sslProxying.stop"),
  MENU_PROXY_THROTTLE_START("menu.proxy.throttle.start"),
  MENU_PROXY_THROTTLE_STOP("menu.proxy.throttle.stop"),
  MENU_PROXY_WINDOWS_PROXY("menu.proxy.windows.proxy"),
  MENU_TOOLS_NAME("menu.tools.name"),
  MENU_VIEW_NAME("menu.view.name"),
  MENU_WINDOW_NAME("menu.window.name"),

  /**
   * The ViewerContentType entries come before "acl" because the upper-case 'V' (86) sorts below
   * the lower-case 'a' (97). This is the same case-sensitive order used in the other groups.
   */
  SETTINGS_VIEWERCONTENTTYPE_ACTION("settings.ViewerContentType.action"),
  SETTINGS_VIEWERCONTENTTYPE_BLURB("settings.ViewerContentType.blurb"),
  SETTINGS_VIEWERCONTENTTYPE_EDITOR_BLURB("settings.ViewerContentType.editor.blurb"),
  SETTINGS_VIEWERCONTENTTYPE_EDITOR_HELP("settings.ViewerContentType.editor.help"),
  SETTINGS_VIEWERCONTENTTYPE_HELP("settings.ViewerContentType.help"),
  SETTINGS_VIEWERCONTENTTYPE_NAME("settings.ViewerContentType.name"),
  /**
   * From here the settings keys use lower-case second segments, and they run alphabetically
   * through to webinterface.
   */
  SETTINGS_ACL_ACTION("settings.acl.action"),
  SETTINGS_ACL_NAME("settings.acl.name"),
  SETTINGS_ACL_TITLE("settings.acl.title"),
  SETTINGS_CHARLES_ACTION("settings.charles.action"),
  SETTINGS_CHARLES_NAME("settings.charles.name"),
  SETTINGS_CLIENTSSLCERTIFICATES_BLURB("settings.clientSSLCertificates.blurb"),
  SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_BLURB("settings.clientSSLCertificates.editor.blurb"),
  SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_HELP("settings.clientSSLCertificates.editor.help"),
  SETTINGS_CLIENTSSLCERTIFICATES_HELP("settings.clientSSLCertificates.help"),
  SETTINGS_CLIENTSSLCERTIFICATES_NAME("settings.clientSSLCertificates.name"),
  SETTINGS_DNS_ACTION("settings.dns.action"),
  SETTINGS_DNS_TITLE("settings.dns.title"),
  SETTINGS_EXTERNALDNS_ACTION("settings.externaldns.action"),
  SETTINGS_EXTERNALDNS_NAME("settings.externaldns.name"),
  SETTINGS_EXTERNALDNS_TITLE("settings.externaldns.title"),
  SETTINGS_EXTERNALPROXY_ACTION("settings.externalproxy.action"),
  SETTINGS_EXTERNALPROXY_HELP("settings.externalproxy.help"),
  SETTINGS_EXTERNALPROXY_NAME("settings.externalproxy.name"),
  SETTINGS_EXTERNALPROXY_TITLE("settings.externalproxy.title"),
  SETTINGS_FOCUSED_ACTION("settings.focused.action"),
  SETTINGS_FOCUSED_BLURB("settings.focused.blurb"),
  SETTINGS_FOCUSED_HELP("settings.focused.help"),
  SETTINGS_FOCUSED_NAME("settings.focused.name"),
  SETTINGS_HIGHLIGHT_ACTION("settings.highlight.action"),
  SETTINGS_HIGHLIGHT_BLURB("settings.highlight.blurb"),
  SETTINGS_HIGHLIGHT_EDITOR_BLURB("settings.highlight.editor.blurb"),
  SETTINGS_HIGHLIGHT_EDITOR_HELP("settings.highlight.editor.help"),
  SETTINGS_HIGHLIGHT_HELP("settings.highlight.help"),
  SETTINGS_HIGHLIGHT_NAME("settings.highlight.name"),
  SETTINGS_IMPORTEXPORT_ACTION("settings.importExport.action"),
  SETTINGS_IMPORTEXPORT_TITLE("settings.importExport.title"),
  SETTINGS_IMPORTEDSSLCERTIFICATES_BLURB("settings.importedSSLCertificates.blurb"),
  SETTINGS_IMPORTEDSSLCERTIFICATES_EDITOR_BLURB("settings.importedSSLCertificates.editor.blurb"),
  SETTINGS_IMPORTEDSSLCERTIFICATES_EDITOR_HELP("settings.importedSSLCertificates.editor.help"),
  SETTINGS_IMPORTEDSSLCERTIFICATES_HELP("settings.importedSSLCertificates.help"),
  SETTINGS_IMPORTEDSSLCERTIFICATES_NAME("settings.importedSSLCertificates.name"),
  SETTINGS_PROFILES_ACTION("settings.profiles.action"),
  SETTINGS_PROFILES_TITLE("settings.profiles.title"),
  SETTINGS_PROTOBUF_ACTION("settings.protobuf.action"),
  SETTINGS_PROTOBUF_BLURB("settings.protobuf.blurb"),
  SETTINGS_PROTOBUF_HELP("settings.protobuf.help"),
  SETTINGS_PROTOBUF_NAME("settings.protobuf.name"),
  SETTINGS_PROTOBUF_TITLE("settings.protobuf.title"),
  SETTINGS_PROXY_ACTION("settings.proxy.action"),
  SETTINGS_PROXY_MACOSX_HELP("settings.proxy.macosx.help"),
  SETTINGS_PROXY_MACOSX_NAME("settings.proxy.macosx.name"),
  SETTINGS_PROXY_MOZILLA_HELP("settings.proxy.mozilla.help"),
  SETTINGS_PROXY_MOZILLA_NAME("settings.proxy.mozilla.name"),
  SETTINGS_PROXY_OPTIONS_HELP("settings.proxy.options.help"),
  SETTINGS_PROXY_OPTIONS_NAME("settings.proxy.options.name"),
  SETTINGS_PROXY_PROXIES_HELP("settings.proxy.proxies.help"),
  SETTINGS_PROXY_PROXIES_NAME("settings.proxy.proxies.name"),
  SETTINGS_PROXY_SSL_ACTION("settings.proxy.ssl.action"),
  SETTINGS_PROXY_SSL_BLURB("settings.proxy.ssl.blurb"),
  SETTINGS_PROXY_SSL_HELP("settings.proxy.ssl.help"),
  SETTINGS_PROXY_SSL_NAME("settings.proxy.ssl.name"),
  SETTINGS_PROXY_SSL_TITLE("settings.proxy.ssl.title"),
  SETTINGS_PROXY_TITLE("settings.proxy.title"),
  SETTINGS_PROXY_WINDOWS_HELP("settings.proxy.windows.help"),
  SETTINGS_PROXY_WINDOWS_NAME("settings.proxy.windows.name"),
  SETTINGS_PUBLISHGIST_ACTION("settings.publishGist.action"),
  SETTINGS_PUBLISHGIST_NAME("settings.publishGist.name"),
  SETTINGS_PUBLISHGIST_TITLE("settings.publishGist.title"),
  SETTINGS_RECORDING_ACTION("settings.recording.action"),
  SETTINGS_RECORDING_EXCLUDE_BLURB("settings.recording.exclude.blurb"),
  SETTINGS_RECORDING_EXCLUDE_HELP("settings.recording.exclude.help"),
  SETTINGS_RECORDING_EXCLUDE_NAME("settings.recording.exclude.name"),
  SETTINGS_RECORDING_INCLUDE_BLURB("settings.recording.include.blurb"),
  SETTINGS_RECORDING_INCLUDE_HELP("settings.recording.include.help"),
  SETTINGS_RECORDING_INCLUDE_NAME("settings.recording.include.name"),
  SETTINGS_RECORDING_LIMITS_HELP("settings.recording.limits.help"),
  SETTINGS_RECORDING_LIMITS_NAME("settings.recording.limits.name"),
  SETTINGS_RECORDING_NAME("settings.recording.name"),
  SETTINGS_RECORDING_TITLE("settings.recording.title"),
  SETTINGS_SERVERSSLCERTIFICATES_BLURB("settings.serverSSLCertificates.blurb"),
  SETTINGS_SERVERSSLCERTIFICATES_EDITOR_BLURB("settings.serverSSLCertificates.editor.blurb"),
  SETTINGS_SERVERSSLCERTIFICATES_EDITOR_HELP("settings.serverSSLCertificates.editor.help"),
  SETTINGS_SERVERSSLCERTIFICATES_HELP("settings.serverSSLCertificates.help"),
  SETTINGS_SERVERSSLCERTIFICATES_NAME("settings.serverSSLCertificates.name"),
  SETTINGS_STARTUP_NAME("settings.startup.name"),
  SETTINGS_UI_HELP("settings.ui.help"),
  SETTINGS_UI_NAME("settings.ui.name"),
  SETTINGS_WEBINTERFACE_ACTION("settings.webinterface.action"),
  SETTINGS_WEBINTERFACE_NAME("settings.webinterface.name"),
  SETTINGS_WEBINTERFACE_TITLE("settings.webinterface.title"),

  /**
   * This is the only key with two segments under "ssl". Other SSL text is reached through
   * "help.ssl." and "settings.proxy.ssl." keys.
   */
  SSL_HELP("ssl.help"),

  /**
   * Tool keys use a capitalised second segment, "AutoSave" or "Breakpoints", followed by suffixes
   * such as ".name", ".blurb", ".help", ".action", ".editor.blurb", ".editor.help" and ".title".
   * Not every tool has every suffix.
   */
  TOOLS_AUTOSAVE_BLURB("tools.AutoSave.blurb"),
  TOOLS_AUTOSAVE_HELP("tools.AutoSave.help"),
  TOOLS_AUTOSAVE_NAME("tools.AutoSave.name"),
  TOOLS_BLACKLIST_BLURB("tools.Blacklist.blurb"),
  TOOLS_BLACKLIST_HELP("tools.Blacklist.help"),
  TOOLS_BLACKLIST_NAME("tools.Blacklist.name"),
  TOOLS_BLOCKCOOKIES_BLURB("tools.BlockCookies.blurb"),
  TOOLS_BLOCKCOOKIES_HELP("tools.BlockCookies.help"),
  TOOLS_BLOCKCOOKIES_NAME("tools.BlockCookies.name"),
  TOOLS_BREAKPOINTS_ACTION("tools.Breakpoints.action"),
  TOOLS_BREAKPOINTS_BLURB("tools.Breakpoints.blurb"),
  TOOLS_BREAKPOINTS_EDITOR_BLURB("tools.Breakpoints.editor.blurb"),
  TOOLS_BREAKPOINTS_EDITOR_HELP("tools.Breakpoints.editor.help"),
  TOOLS_BREAKPOINTS_HELP("tools.Breakpoints.help"),
  TOOLS_BREAKPOINTS_NAME("tools.Breakpoints.name"),
  TOOLS_CLIENTPROCESS_BLURB("tools.ClientProcess.blurb"),
  TOOLS_CLIENTPROCESS_HELP("tools.ClientProcess.help"),
  TOOLS_CLIENTPROCESS_NAME("tools.ClientProcess.name"),
  TOOLS_DNSSPOOFING_ACTION("tools.DNSSpoofing.action"),
  TOOLS_DNSSPOOFING_BLURB("tools.DNSSpoofing.blurb"),
  TOOLS_DNSSPOOFING_EDITOR_HELP("tools.DNSSpoofing.editor.help"),
  TOOLS_DNSSPOOFING_HELP("tools.DNSSpoofing.help"),
  TOOLS_DNSSPOOFING_NAME("tools.DNSSpoofing.name"),
  TOOLS_MAP_BLURB("tools.Map.blurb"),
  TOOLS_MAP_EDITOR_BLURB("tools.Map.editor.blurb"),
  TOOLS_MAP_EDITOR_HELP("tools.Map.editor.help"),
  TOOLS_MAP_HELP("tools.Map.help"),
  TOOLS_MAP_NAME("tools.Map.name"),
  TOOLS_MAPLOCAL_BLURB("tools.MapLocal.blurb"),
  TOOLS_MAPLOCAL_EDITOR_BLURB("tools.MapLocal.editor.blurb"),
  TOOLS_MAPLOCAL_EDITOR_HELP("tools.MapLocal.editor.help"),
  TOOLS_MAPLOCAL_HELP("tools.MapLocal.help"),
  TOOLS_MAPLOCAL_NAME("tools.MapLocal.name"),
  TOOLS_MIRROR_BLURB("tools.Mirror.blurb"),
  TOOLS_MIRROR_HELP("tools.Mirror.help"),
  TOOLS_MIRROR_NAME("tools.Mirror.name"),
  TOOLS_NOCACHING_BLURB("tools.NoCaching.blurb"),
  TOOLS_NOCACHING_HELP("tools.NoCaching.help"),
  TOOLS_NOCACHING_NAME("tools.NoCaching.name"),
  TOOLS_PORTFORWARDING_BLURB("tools.PortForwarding.blurb"),
  TOOLS_PORTFORWARDING_EDITOR_HELP("tools.PortForwarding.editor.help"),
  TOOLS_PORTFORWARDING_HELP("tools.PortForwarding.help"),
  TOOLS_PORTFORWARDING_NAME("tools.PortForwarding.name"),
  TOOLS_REVERSEPROXIES_BLURB("tools.ReverseProxies.blurb"),
  TOOLS_REVERSEPROXIES_EDITOR_HELP("tools.ReverseProxies.editor.help"),
  TOOLS_REVERSEPROXIES_HELP("tools.ReverseProxies.help"),
  TOOLS_REVERSEPROXIES_NAME("tools.ReverseProxies.name"),
  TOOLS_REWRITE_BLURB("tools.Rewrite.blurb"),
  TOOLS_REWRITE_EDITOR_HELP("tools.Rewrite.editor.help"),
  TOOLS_REWRITE_HELP("tools.Rewrite.help"),
  TOOLS_REWRITE_NAME("tools.Rewrite.name"),
  TOOLS_THROTTLING_ACTION("tools.Throttling.action"),
  TOOLS_THROTTLING_BLURB("tools.Throttling.blurb"),
  TOOLS_THROTTLING_EDITOR_BLURB("tools.Throttling.editor.blurb"),
  TOOLS_THROTTLING_EDITOR_HELP("tools.Throttling.editor.help"),
  TOOLS_THROTTLING_HELP("tools.Throttling.help"),
  TOOLS_THROTTLING_NAME("tools.Throttling.name"),
  TOOLS_THROTTLING_TITLE("tools.Throttling.title"),
  TOOLS_WHITELIST_BLURB("tools.Whitelist.blurb"),
  TOOLS_WHITELIST_HELP("tools.Whitelist.help"),
  TOOLS_WHITELIST_NAME("tools.Whitelist.name"),

  /**
   * These "tools.gen." keys sort after "tools.Whitelist" because the lower-case 'g' (103) follows
   * the upper-case 'W' (87).
   */
  TOOLS_GEN_LOCATIONS_LOCATIONMATCHING("tools.gen.locations.locationMatching"),
  TOOLS_GEN_LOCATIONS_LOCATIONMATCHINGEDITOR("tools.gen.locations.locationMatchingEditor"),
  TOOLS_GEN_LOCATIONS_NAME("tools.gen.locations.name"),
  TOOLS_GEN_LOCATIONS_SELECTEDLOCATIONS("tools.gen.locations.selectedLocations"),
  TOOLS_GEN_SETTINGS_TITLE_SUFFIX("tools.gen.settings.title.suffix"),

  /**
   * Each window entry has all four suffixes: action, blurb, name and title.
   */
  WINDOW_ACTIVECONNECTIONS_ACTION("window.activeConnections.action"),
  WINDOW_ACTIVECONNECTIONS_BLURB("window.activeConnections.blurb"),
  WINDOW_ACTIVECONNECTIONS_NAME("window.activeConnections.name"),
  WINDOW_ACTIVECONNECTIONS_TITLE("window.activeConnections.title"),
  WINDOW_ERROR_ACTION("window.error.action"),
  WINDOW_ERROR_BLURB("window.error.blurb"),
  WINDOW_ERROR_NAME("window.error.name"),
  /**
   * Java allows the comma before the semicolon, so a constant can be added after the last one
   * without editing this line's punctuation.
   */
  WINDOW_ERROR_TITLE("window.error.title"),;

  /**
   * This field holds the lookup key for one constant. Only the constructor assigns it, and no
   * method here changes it afterwards.
   */
  private String key;

  /**
   * An enum constructor runs once for each constant, when the enum class is initialised, so every
   * key is stored before any constant can be used.
   */
  private Strings_(String key) {
    this.key = key;
  }

  /**
   * This returns the raw key string, such as "window.error.title" for WINDOW_ERROR_TITLE. It does
   * not look anything up, so it works even when no bundle is loaded.
   */
  public final String getKey() {
    return key;
  }

  /**
   * The lookup goes through the bundle and then its parent chain. If the key is missing
   * everywhere, ResourceBundle.getString throws MissingResourceException, and it throws
   * ClassCastException if the value found is not a String. For example,
   * ACTION_SAVE_NAME.from(bundle) looks up "action.save.name". A null bundle causes a
   * NullPointerException.
   */
  public final String from(ResourceBundle bundle) {
    return bundle.getString(key);
  }

  /**
   * Properties.getProperty searches this set and then its defaults. It returns null rather than
   * throwing when the key is absent or its value is not a String, so unlike the bundle overload,
   * callers of this one must check the result for null.
   */
  public final String from(Properties properties) {
    return properties.getProperty(key);
  }
}
