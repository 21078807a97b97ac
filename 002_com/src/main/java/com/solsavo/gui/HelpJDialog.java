package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.LookUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.resources.CssUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.Generated;

public class HelpJDialog extends PackAwareJDialog {
   private JTextPane textPane;
   private String body;

   public HelpJDialog() {
      this.buildLayout();
   }

   public HelpJDialog(Dialog owner, String title) {
      super(owner, title);
      this.buildLayout();
   }

   public HelpJDialog(Frame owner, String title) {
      super(owner, title);
      this.buildLayout();
   }

   private void buildLayout() {
      this.getContentPane().setLayout(new BorderLayout());
      JPanel panel = new JPanel(FormUtils.createInsetLayout());
      UIUtils.setupDefaults();
      JTextPane pane;
      (pane = new JTextPane()).setContentType("text/html");
      pane.setEditable(false);
      pane.setPreferredSize(new Dimension(400, 300));
      pane.setFocusable(false);
      UIUtils.styleTextComponent(pane);
      this.textPane = pane;
      panel.add(pane);
      JScrollPane scrollPane;
      UIUtils.makeScrollPaneTransparent(scrollPane = new JScrollPane(panel, 20, 31));
      this.getContentPane().add(scrollPane, "Center");
      this.getRootPane().getInputMap(1).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
      this.getRootPane().getActionMap().put("escape", new HelpJDialog$1(this));
      this.setAlwaysOnTop(true);
      this.setResizable(true);
      this.getRootPane().setFocusable(true);
      this.getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
      Color background = pane.getBackground();
      this.getRootPane().setBackground(new Color(background.getRed(), background.getGreen(), background.getBlue(), background.getAlpha()));
      // Re-render the text when the look changes so the text colour follows it
      LookUtils.onLookChanged(this.textPane, (change) -> {
         this.updateText();
      });
   }

   @Override
   protected void packed() {
      if (this.getHeight() > 450) {
         this.setSize(this.getWidth(), 450);
      }

      this.setLocationRelativeTo(this.getParent());
   }

   public void setBody(String body) {
      this.body = body;
      this.updateText();
   }

   private void updateText() {
      String color = this.textColor();
      String html = "<html><head><style type='text/css'>" + CssUtils.process(Strings_.HELP_CSS) + "body { color: " + color + "; }" + "</style></head><body>" + this.body + "</body></html>";
      this.textPane.setText(html);
      this.pack();
      this.setLocationRelativeTo(this.getParent());
      SwingUtilities.invokeLater(() -> {
         this.textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
      });
   }

   private String textColor() {
      return LookUtils.isDark(this.textPane) ? "#ffffff" : "#000000";
   }

   @Generated
   public String getBody() {
      return this.body;
   }
}
