/*
 * Edits one BreakpointRule through an editable method combo box, a location row and Request and
 * Response check boxes. setValue copies a rule into the widgets. preSave rejects a form where
 * neither box is ticked. save writes the widgets back into the same rule object that setValue
 * received, so setValue must run before save.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.proxy.http.HttpMethods;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import lombok.Getter;

/**
 * Editor for one BreakpointRule: its location, its method, and which sides to break on.
 */
class BreakpointFormPanel extends AbstractSettingsFormPanel<BreakpointRule> {

   /**
    * Editable, so a method that is not in HttpMethods.ALL can be typed in.
    */
   final JComboBox<String> method;
   private final com.solsavo.gui.helper.LocationEditorPanel location;
   private final JCheckBox request;
   private final JCheckBox response;
   @Getter
   private BreakpointRule value;

   BreakpointFormPanel(MySettingsPanel owner, Component parent) {
      super("Edit Breakpoint", parent);

      this.setHelp(BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_EDITOR_HELP));

      this.method = new JComboBox<>();
      this.method.setEditable(true);
      // The null first entry allows no method to be chosen; setValue also passes a null scheme
      // straight to setSelectedItem.
      this.method.addItem(null);
      String[] methods;
      int length = (methods = HttpMethods.ALL).length;

      for(int i = 0; i < length; ++i) {
         String m = methods[i];
         this.method.addItem(m);
      }

      // The location row is a MethodRowPanel built with this form and the owning settings panel.
      this.location = new MethodRowPanel(this, owner);
      this.add(this.location.getPanel());

      request = new JCheckBox("Request");
      response = new JCheckBox("Response");
      UIUtils.styleCheckBox(request);
      UIUtils.styleCheckBox(response);

      // These layout constraints place both check boxes on one spanning row, split into two cells.
      this.add(request, "span,split 2");
      this.add(response);

      String help;
      // The extra text area is added only when the bundle returns a non-null, non-empty string.
      if ((help = BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_EDITOR_BLURB)) != null && help.length() > 0) {
         this.add(FormUtils.createWideTextArea(help), "span,left,growx");
      }

   }

   @Override
   public void setValue(BreakpointRule rule) {
      this.value = rule;
      this.location.setLocation(rule.getLocation());
      this.request.setSelected(rule.isRequest());
      this.response.setSelected(rule.isResponse());
      this.method.setSelectedItem(rule.getScheme());
   }

   @Override
   public boolean preSave() throws SettingsException {
      // Having both boxes unchecked is the only case rejected here; every other check is left to
      // the superclass.
      if (!request.isSelected() && !response.isSelected()) {
         throw new SettingsException("Please choose to break on the Request or Response or both.");
      } else {
         return super.preSave();
      }
   }

   @Override
   public boolean save() {
      this.value.setLocation(this.location.getLocation());
      this.value.setRequest(this.request.isSelected());
      this.value.setResponse(this.response.isSelected());
      // The combo box value becomes the rule's scheme as is, whether it was typed text, a listed
      // method or null.
      this.value.setScheme((String)this.method.getSelectedItem());
      return true;
   }
}
