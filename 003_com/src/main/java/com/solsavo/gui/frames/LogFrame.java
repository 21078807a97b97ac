/*
 * Keeps every log line in allMessages and shows only the lines that contain the filter text,
 * ignoring case. New lines are appended to the text area on the Swing event thread, while
 * refreshLog rebuilds the whole text when the filter changes or the list is trimmed or cleared.
 * The list and the filter check are shared between logging threads and the event thread, and both
 * are guarded by locking on logPane. println adds a timestamp and a newline; logMessage appends
 * the text as given.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.ConsoleLog;
import com.solsavo.LogListener;
import com.solsavo.config.LoggingConfiguration;
import com.solsavo.gui.actions.ActionRegistry;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LogFrame extends SavableJPanel implements LogListener
{
   /**
    * SimpleDateFormat is not thread-safe, so println formats only while holding this object's
    * lock.
    */
   private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   final JTextArea logPane;
   /**
    * Capped by trimMessages; read and changed only while holding the logPane lock.
    */
   final List<String> allMessages = new ArrayList<String>();
   private final PlaceholderTextField filterField;
   public static final Level debugLevel = Level.FINE;
   
   public LogFrame(String title)
   {
      super(title);
      
      this.filterField = new PlaceholderTextField(3) {

         @Override
         public Dimension getPreferredSize()
         {
            Dimension size;
            // Sets the filter field to at least 28 pixels high, keeping any larger height the look
            // and feel asks for.
            if ((size = super.getPreferredSize()).height < 28)
               size.height  = 28;
            return size;
         }

      };
      this.filterField.setPlaceholder("Filter");
      this.filterField.setBorder(new EmptyBorder(5, 6, 7, 6));
      this.filterField.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
      UIUtils.styleTextField(this.filterField);
      
      LoggingConfiguration config = CharlesContext.getInstance().getConfiguration().getStartupConfiguration();

      AppearanceManager.applyThemedBackground(this);
      
      logPane = new JTextArea();
      logPane.setEditable(false);
      UIUtils.styleTextComponentWithFont(logPane, true);

      logPane.addMouseListener(new LogPopupListener(this, config));
      logPane.addFocusListener(new LogPaneFocusListener(this));
      
      JScrollPane pane;
      UIUtils.makeScrollPaneTransparent(pane = new JScrollPane(logPane));

      this.add(pane, BorderLayout.CENTER);
      
      JPanel panel = new JPanel(new BorderLayout());
      final JPanel southPanel = panel;
      // Re-applies the border and background each time the theme changes, so the filter bar
      // follows light and dark themes.
      AppearanceManager.addThemeListener(panel, e -> {
         southPanel.setBorder(new TopLineBorder(AppearanceManager.getSeparatorColor()));
         southPanel.setBackground(AppearanceManager.getAppearanceColor(southPanel, "textBackground", "TextArea.background"));
         southPanel.setOpaque(true);
      });
      southPanel.add(this.filterField, BorderLayout.CENTER);
      
      this.add(southPanel, BorderLayout.SOUTH);
      
      this.filterField.getDocument().addDocumentListener(new FilterDocumentListener(this));
      
      this.setCloseAction(new AbstractAction("Close " + title) {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            dateClosed = new Date(); 
         }
      });
   }

   @Override
   public Component getInitialFocusComponent()
   {
      return logPane;
   }

   public void println(String s)
   {
      synchronized (sdf)
      {
         // For example, "started" becomes "2024-01-01 12:00:00\tstarted\n".
         s = sdf.format(new Date()) + "\t" + s + '\n';
      }
      
      synchronized (logPane)
      {
         trimMessages();
         allMessages.add(s);
         // Every line is stored even when hidden, so a later change to the filter can reveal it.
         if (!matchesFilter(s))
            return;
      }
      
      SwingUtilities.invokeLater(new AppendLogTextTask(this, s));
   }
   
   public void attachToLoggingManager()
   {
      ConsoleLog.getInstance().addListener(this);
      // Replays the lines the console log already holds into this pane after the listener is
      // registered.
      for (String s : ConsoleLog.getInstance().getMessages())
         logMessage(s);
   }

   @Override
   protected void saveToFile(File file)
   {
   }
   
   @Override
   public void switchActions(ActionRegistry registry)
   {
      super.switchActions(registry);
      
      registry.getAction("clear").setDelegate(new AbstractAction("Clear " + getTitle()) {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            synchronized (logPane)
            {
               // The list is emptied under the lock, and then refreshLog replaces the pane text
               // with an empty string.
               allMessages.clear();
            }
            refreshLog();   
         }
      });
   }

   @Override
   public void logMessage(String s)
   {
      synchronized (logPane)
      {
         trimMessages();
         allMessages.add(s);
         if (!matchesFilter(s))
            return;
      }

      SwingUtilities.invokeLater(new AppendLogTask(this, s));
   }
   
   private void trimMessages()
   {
      // Once the list reaches 10100 entries, the oldest are removed until 10000 remain, for
      // example 100 removed at 10100. The slack of 100 means the trim and the full refresh happen
      // once per 100 messages rather than on every message. Callers already hold the logPane lock,
      // which is reentrant.
      if (allMessages.size() >= 10100)
      {
         allMessages.subList(0, allMessages.size() - 10000).clear();
         refreshLog();
      }
   }
   
   private boolean matchesFilter(String s)
   {
      String filterText;
      // An empty filter matches every line.
      if ((filterText = filterField.getText()).length() == 0)
         return true;
      // Case-insensitive substring test: the filter "err" matches "Connection ERROR".
      return s.toLowerCase().contains(filterText.toLowerCase());
   }
   
   /**
    * Builds the filtered text under the lock, then replaces the pane contents on the event thread,
    * so the text area is never touched from a logging thread.
    */
   final void refreshLog()
   {
      String logText;
      synchronized (logPane)
      {
         StringBuilder sb = new StringBuilder();
         for (String s : allMessages)
            if (matchesFilter(s))
               sb.append(s);
         logText = sb.toString();
      }
      SwingUtilities.invokeLater(new SetLogTextTask(this, logText));
   }
}
