package com.solsavo.gui;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.Generated;

@SuppressWarnings("serial")
public
class HelpJDialog
        extends PackAwareJDialog
{

  /**
   * Creates a new dialog.
   */
  public
  HelpJDialog()
  {
    initLayout();
  }

  /**
   * Creates a new dialog with specified dialog and title.
   * @param owner
   * @param title
   */
  public
  HelpJDialog(Dialog owner, String title)
  {
    super(owner, title);
    initLayout();
  }

  /**
   * Creates a new dialog with specified frame and title.
   * @param owner Frame
   * @param title Dialog title
   */
  public
  HelpJDialog(Frame owner, String title)
  {
    super(owner, title);
    initLayout();
  }
  
  private void initLayout() {
    JTextPane body1;
    final JScrollPane scroller;
    JPanel contents;

    getContentPane().setLayout(new BorderLayout());
    
    contents = new JPanel(FormUtils.createInsetLayout());
    
    UIUtils.noOpPlaceholder();
    body1 = new JTextPane();
    body1.setContentType("text/html");
    body1.setEditable(false);
    body1.setPreferredSize(new Dimension(400, 300));
    body1.setFocusable(false);
    UIUtils.styleTextComponent(body1);
    this.textPane = body1;
    
    contents.add(body1);
    
    scroller = new JScrollPane(contents, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    UIUtils.makeScrollPaneTransparent(scroller);
    
    getContentPane().add(scroller, BorderLayout.CENTER);

    // Establish escape key listening to close the window
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        HelpJDialog.this.dispose();
      }
    });

    this.setAlwaysOnTop(true);

    setResizable(true);
    
    getRootPane().setFocusable(true);

    // Make the title bar transparent and match its background to the text pane.
    getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
    Color bg = body1.getBackground();
    getRootPane().setBackground(new Color(bg.getRed(),bg.getGreen(),bg.getBlue(),bg.getAlpha()));

    com.solsavo.gui.utils.AppearanceManager.registerThemeListener(textPane, appearance -> refreshBody());

  }

  /**
   * Defines the textPane, which is a JTextPane.
   */
  private JTextPane textPane;

  @Override
  protected void packed()
  {
    // Limit the height of the help box to 450.
    if (getHeight() > 450)
    {
      setSize(getWidth(), 450);
    }

    setLocationRelativeTo(getParent());
  }

  public
  void setBody(String body)
  {
    this.body = body;
    refreshBody();
  }

  private
  void refreshBody()
  {
    // Builds the HTML from the help stylesheet, the text colour and the body.
    String textColor = textColor();
    String html = "<html><head>"
            + "<style type='text/css'>"
            + BundleUtils.getString(Strings_.HELP_CSS)
            + "body { color: " + textColor + "; }"
            + "</style>"
            + "</head>" + "<body>" + body + "</body></html>";

    this.textPane.setText(html);
    pack();
    setLocationRelativeTo(getParent());

    // This scrolls the text area to the top.
    SwingUtilities.invokeLater(() -> textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
  }

  private String textColor()
  {
    return com.solsavo.gui.utils.AppearanceManager.isComponentDark(textPane) ? "#ffffff" : "#000000";
  }


  @Generated
    public
  String getBody()
  {
    return body;
  }

  /**
   * Defines the body text for this dialog.
   */
  private String body;
}
