package com.seldania.sanscreen.acquisition.simulation.analysis;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummarySet;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;
import com.seldania.sanscreen.acquisition.simulation.util.HtmlUtils;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ReviewOdataDiffs {

  /**
   * Scheme prefix of the links built in updateSummary; the hyperlink listener strips it and hands
   * the rest to showDiff.
   */
  private static final String DIFF_URL_PREFIX = "diff://";

  /**
   * Pixel gap used for borders and flow-layout spacing throughout the window.
   */
  private static final int DEFAULT_MARGIN = 5;

  private final File simulationDir;
  private final File simulationResultsFile;
  /**
   * Shared summary set: the list is built from it, and showEditDialog changes its entries and
   * writes it through save.
   */
  private final OdataDiffSummarySet summaries;
  private JList<SummaryItem> diffsList = null;
  private Icon approvedIcon;
  private Icon unapprovedIcon;
  private JScrollPane scrollPane = null;
  private JEditorPane htmlPane = null;
  private final boolean isExitOnClose;
  private JDialog dialog;
  private final JFrame parentFrame;
  /**
   * Model positions of summaries flagged expected; the cell renderer picks its icon from this
   * list, so it must be reloaded after any change to the expected flags.
   */
  private final List<Integer> expectedSummaryIndices = new ArrayList<>();

  /**
   * Opens the summary set for the directory and immediately rebuilds it from the results file
   * before any window exists. With isExitOnClose set, closing the window ends the JVM; a non-null
   * parentFrame makes the window a modal child of that frame.
   */
  public ReviewOdataDiffs(File simulationResultDir, boolean isExitOnClose, JFrame parentFrame) throws IOException {
    this.isExitOnClose = isExitOnClose;
    this.simulationDir = simulationResultDir;
    this.simulationResultsFile = new File(simulationResultDir, "simulation_results.avro");
    this.summaries = new OdataDiffSummarySet(simulationResultDir);

    UpdateOdataDiffSummaries.updateSummaries(summaries, simulationResultsFile);
    this.parentFrame = parentFrame;
  }

  /**
   * Standalone form used by main: there is no parent frame, and the JVM exits when the window
   * closes.
   */
  public ReviewOdataDiffs(File simulationResultDir) throws IOException {
    this(simulationResultDir, true, null);
  }

  /**
   * Icons are optional classpath resources next to this class; a missing one leaves its field
   * null, and the renderer then shows no icon for that state.
   */
  private void loadIcons() {
    URL url = this.getClass().getResource("Green_Check_Mark_Icon.jpg");
    if (url != null)
      approvedIcon = new ImageIcon(url);
    url = this.getClass().getResource("Icon_Red_Cross.jpg");
    if (url != null)
      unapprovedIcon = new ImageIcon(url);
  }

  /**
   * Sets the look and feel on the calling thread, then builds the window on the event dispatch
   * thread; an IOException from setup, such as an unreadable results file, is shown in an error
   * box instead of propagating.
   */
  public void start() throws Exception {
    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

    SwingUtilities.invokeLater(() -> {
      try {
        setup();
      } catch (IOException e) {
        JOptionPane.showMessageDialog(dialog, e.getMessage(), "Dialog", JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Builds and shows the whole window and must run on the event dispatch thread. Without a parent
   * frame, a standalone dialog is created whose close exits the JVM when isExitOnClose is set;
   * otherwise the dialog is modal and owned by the parent.
   */
  private void setup() throws IOException {
    assert SwingUtilities.isEventDispatchThread();

    if (parentFrame == null) {
      dialog = new JDialog();
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          if (isExitOnClose) {
            System.exit(0);
          }
        }
      });
    } else {
      dialog = new JDialog(parentFrame, "Review Odata Diff", true);
    }

    loadIcons();

    diffsList = createSummariesList();
    // Loaded only after the list exists, since the entries are positions in its model, and before
    // the renderer first paints.
    loadExpectedSummaryIndices();
    diffsList.setCellRenderer(new ExpectedDiffCellRenderer());
    diffsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Multiple selection is allowed for bulk edits, but the detail pane only ever shows the first
    // selected summary.
    diffsList.addListSelectionListener((event) -> {
      // Display only one diff at a time
      List<SummaryItem> selectedValuesList = diffsList.getSelectedValuesList();
      if (selectedValuesList.size() >= 1) {
        updateSummary();
      }
    });
    JScrollPane diffsListScrollPane = new JScrollPane(diffsList);
    diffsListScrollPane.setPreferredSize(new Dimension(200, 600));

    htmlPane = new JEditorPane();
    htmlPane.setEditable(false);
    scrollPane = new JScrollPane(htmlPane);
    scrollPane.setPreferredSize(new Dimension(500, 600));

    HTMLEditorKit kit = new HTMLEditorKit();
    htmlPane.setEditorKit(kit);
    StyleSheet styleSheet = kit.getStyleSheet();

    // Rules from HtmlUtils are added first, and blank ones are skipped; the two fixed rules share
    // this try, so an IOException from loadCss also leaves them out.
    try {
      for (String cssRule : HtmlUtils.loadCss()) {
        if (StringUtils.isNotBlank(cssRule)) {
          styleSheet.addRule(cssRule.trim());
        }
      }
      styleSheet.addRule("body { font:normal 12pt verdana,arial,helvetica; color:#000000; }");
      styleSheet.addRule("ul { list-style-type: none; margin: 2px 0px 2px 20px; }");
    } catch (IOException e) {
      e.printStackTrace();
    }

    Document doc = kit.createDefaultDocument();
    htmlPane.setDocument(doc);

    htmlPane.addHyperlinkListener((event) -> {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        String ref = event.getDescription();
        if (StringUtils.startsWith(ref, DIFF_URL_PREFIX)) {
          showDiff(ref.substring(DIFF_URL_PREFIX.length()));
        }
      }
    });

    JPanel topPanel = new JPanel(new BorderLayout());

    // The results file is opened here only to read the data source description for the header
    // label, and it is closed in finally even if that throws; an IOException aborts setup.
    SimulationResultReader reader = null;
    try {
      reader = new SimulationResultReader(simulationResultsFile);
      JLabel dataSourceLabel = new JLabel(SimulationUtils.extractDataSourceDescription(reader));
      dataSourceLabel.setHorizontalAlignment(SwingConstants.LEADING);
      dataSourceLabel.setVerticalAlignment(SwingConstants.CENTER);
      dataSourceLabel.setBorder(BorderFactory.createEmptyBorder(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN));
      topPanel.add(dataSourceLabel, BorderLayout.CENTER);
    } finally {
      IOUtils.closeQuietly(reader);
    }

    // FlowLayout ignores the EAST constraint used below, so the buttons appear left to right in
    // the order they are added.
    JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, DEFAULT_MARGIN, DEFAULT_MARGIN));

    JButton reviewOdataButton = new JButton("Review Odata Diff(s)");
    reviewOdataButton.addActionListener((event) -> showEditDialog());
    bottomPanel.add(reviewOdataButton, BorderLayout.EAST);

    JButton configureMergeToolButton = new JButton("Configure Merge Tool");
    configureMergeToolButton.addActionListener((event) -> showConfigureMergeToolDialog());
    bottomPanel.add(configureMergeToolButton);

    JButton close = new JButton("Close");
    bottomPanel.add(close);
    // Mirrors the window-close behaviour: exit the JVM in standalone mode, otherwise just dispose
    // the dialog.
    close.addActionListener((event) -> {
      if (isExitOnClose) {
        System.exit(0);
      } else {
        dialog.dispose();
      }
    });

    dialog.getContentPane().add(diffsListScrollPane, BorderLayout.WEST);
    dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
    dialog.getContentPane().add(topPanel, BorderLayout.NORTH);
    dialog.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    dialog.setTitle("Review Odata Diffs");
    dialog.setSize(new Dimension(800, 600));
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);

    // Queued to fill the detail pane after setVisible returns; with nothing selected,
    // updateSummary returns without drawing.
    SwingUtilities.invokeLater(this::updateSummary);
  }

  /**
   * Lets the user replace the merge tool stored under merge.tool in mergeToolConfig.txt in the
   * home directory, creating that file empty if it is missing. When a tool is already set, the
   * user must pick Change first.
   */
  private void showConfigureMergeToolDialog() {
    try {
      File mergeToolConfig = new File(FileUtils.joinPaths(System.getProperty("user.home"), "mergeToolConfig.txt"));
      String pathToMergeTool = null;
      Properties properties = new Properties();
      if (!mergeToolConfig.exists()) {
        mergeToolConfig.createNewFile();
      } else {
        properties = SimulationUtils.loadProperties(mergeToolConfig);
        pathToMergeTool = properties.getProperty("merge.tool");
      }
      if (pathToMergeTool != null) {
        JPanel confirmationPanel = new JPanel(new BorderLayout());
        JLabel message = new JLabel("The Merge tool currently configured is - '" + pathToMergeTool + "'. Would you like to change it?");
        confirmationPanel.add(message, BorderLayout.CENTER);
        int option = JOptionPane.showOptionDialog(dialog,
                                                  confirmationPanel,
                                                  "Configure Merge tool",
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE,
                                                  null,
                                                  new String[] { "Change", "Don't Change" },
                                                  null);
        // Change is option index 0, which equals YES_OPTION; Don't Change or closing the box
        // returns without touching the file.
        if (option != JOptionPane.YES_OPTION) { return; }
      }

      JFileChooser fc = new JFileChooser();
      int returnValue = fc.showDialog(dialog, "Select");
      if (returnValue == JFileChooser.APPROVE_OPTION) {
        File mergeTool = fc.getSelectedFile();
        // Picking the tool that is already stored reports it and returns without rewriting the
        // file.
        if (mergeTool.getAbsolutePath().equals(pathToMergeTool)) {
          JOptionPane.showMessageDialog(new JFrame(), "You chose the same merge tool!", "Dialog", JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        pathToMergeTool = mergeTool.getAbsolutePath();
        properties.setProperty("merge.tool", pathToMergeTool);
        SimulationUtils.storeProperties(properties, mergeToolConfig);
      }

      // Also reached when the chooser is cancelled, in which case it reports the path that was
      // already stored.
      JOptionPane.showMessageDialog(new JFrame(), "New Merge tool configured - '" + pathToMergeTool + "'",
                                    "Dialog", JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the merge tool path from the same config file and offers to pick one when none is
   * stored. Returns null if the user declines or cancels the chooser, which makes showDiff do
   * nothing.
   */
  private String getPathToMergeTool() throws IOException {
    File mergeToolConfig = new File(FileUtils.joinPaths(System.getProperty("user.home"), "mergeToolConfig.txt"));
    String pathToMergeTool = null;
    Properties properties = new Properties();
    if (!mergeToolConfig.exists()) {
      mergeToolConfig.createNewFile();
    } else {
      properties = SimulationUtils.loadProperties(mergeToolConfig);
      pathToMergeTool = properties.getProperty("merge.tool");
    }
    if (pathToMergeTool == null) {
      JPanel confirmationPanel = new JPanel(new BorderLayout());
      JLabel message = new JLabel("A Merge tool like WinMerge is needed to view the odata difference. Configure merge tool?");
      confirmationPanel.add(message, BorderLayout.CENTER);
      int option = JOptionPane.showOptionDialog(dialog,
                                                confirmationPanel,
                                                "Saves Changes",
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.PLAIN_MESSAGE,
                                                null,
                                                null,
                                                null);
      // OK_OPTION and YES_OPTION are both 0, so this branch is the OK button.
      if (option == JOptionPane.YES_OPTION) {
        JFileChooser fc = new JFileChooser();
        int returnValue = fc.showDialog(dialog, "Select");
        if (returnValue == JFileChooser.APPROVE_OPTION) {
          File mergeTool = fc.getSelectedFile();
          pathToMergeTool = mergeTool.getAbsolutePath();
          properties.setProperty("merge.tool", pathToMergeTool);
          SimulationUtils.storeProperties(properties, mergeToolConfig);
        }
      }
    }
    return pathToMergeTool;
  }

  /**
   * Expects spec as recording-file-name/odata-file-name, as built in updateSummary. For
   * run1.zip/hosts.xml the slash is at 8, the directory becomes run1, and the files are
   * odata_diffs/run1/old.hosts.xml and odata_diffs/run1/new.hosts.xml under the simulation
   * directory.
   */
  private void showDiff(String spec) {
    int index = spec.lastIndexOf('/');
    String recordingDirName = spec.substring(0, index - 4);  // Strip the 4-character file extension of the recording
    String odataFileName = spec.substring(index + 1);
    File oldOdataFile = new File(simulationDir, FileUtils.joinPaths("odata_diffs", recordingDirName, "old." + odataFileName));
    File newOdataFile = new File(simulationDir, FileUtils.joinPaths("odata_diffs", recordingDirName, "new." + odataFileName));
    try {
      String pathToMergeTool = getPathToMergeTool();
      // The merge tool is launched with the old file then the new file, only when both exist as
      // regular files and a tool path is set. The process is started and not waited on, and any
      // failure is only printed.
      if (oldOdataFile.isFile() && newOdataFile.isFile() && StringUtils.isNotEmpty(pathToMergeTool)) {
        ProcessBuilder builder = new ProcessBuilder(pathToMergeTool, oldOdataFile.getAbsolutePath(), newOdataFile.getAbsolutePath());
        builder.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts one summary name per line, for the bulk-save confirmation text area.
   */
  private String summaryItemsAsString(List<SummaryItem> summaryItems) {
    StringBuilder summaryItemsAsString = new StringBuilder();
    for (SummaryItem summaryItem : summaryItems) {
      summaryItemsAsString.append(summaryItem.toString()).append("\n");
    }
    return summaryItemsAsString.toString();
  }

  /**
   * Returns the chosen option: OK gives YES_OPTION (both 0), while Cancel or closing gives another
   * value, so callers compare against YES_OPTION.
   */
  private int showConfirmationDialog(List<SummaryItem> summaryItems, JPanel dialogPanel) {
    JPanel confirmationPanel = new JPanel(new BorderLayout());
    JLabel message = new JLabel("Clicking Save will save the changes for all the selected diffs. Continue saving?");
    confirmationPanel.add(message, BorderLayout.CENTER);
    JTextArea textArea = new JTextArea(10, 25);
    textArea.setText(summaryItemsAsString(summaryItems));
    textArea.setEditable(false);
    JScrollPane diffs = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    confirmationPanel.add(diffs, BorderLayout.SOUTH);
    return JOptionPane.showOptionDialog(dialogPanel,
                                             confirmationPanel,
                                             "Saves Changes",
                                             JOptionPane.OK_CANCEL_OPTION,
                                             JOptionPane.PLAIN_MESSAGE,
                                             null,
                                             null,
                                             null);
  }

  /**
   * Edits the expected flag and notes of every selected summary at once. With exactly one
   * selected, the form is prefilled from it and titled with its name. Otherwise the form starts
   * unchecked and empty, the title shows the count (e.g. 3 Summaries Selected), and saving needs a
   * second confirmation listing the names.
   */
  private void showEditDialog() {

    List<SummaryItem> summaryItems = getAllSelectedSummaryItems();

    boolean summaryExpected = false;
    String summaryNotes = "";
    String multiSummaryNames = summaryItems.size() + " Summaries Selected";
    if (summaryItems.size() == 1) {
      OdataDiffSummary summary = summaryItems.get(0).getSummary();
      summaryExpected = summary.getExpected();
      if (StringUtils.isNotEmpty(summary.getNotes())) {
        summaryNotes = summary.getNotes().toString();
      }
      multiSummaryNames = summaryItems.get(0).getName();
    }

    JPanel dialogPanel = new JPanel(new BorderLayout());

    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, DEFAULT_MARGIN));
    dialogPanel.add(topPanel, BorderLayout.NORTH);
    JCheckBox expectedCheckBox = new JCheckBox("Expected");
    expectedCheckBox.setSelected(summaryExpected);
    topPanel.add(expectedCheckBox);

    JPanel notesPanel = new JPanel(new BorderLayout());
    notesPanel.setBorder(BorderFactory.createEmptyBorder(DEFAULT_MARGIN, 0, 0, 0));
    dialogPanel.add(notesPanel, BorderLayout.CENTER);

    JLabel notesLabel = new JLabel("Notes:");
    notesLabel.setVerticalAlignment(JLabel.TOP);
    notesLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, DEFAULT_MARGIN));
    notesPanel.add(notesLabel, BorderLayout.WEST);

    JTextArea notesTextArea = new JTextArea(3, 40);
    notesTextArea.setText(summaryNotes);
    notesTextArea.setLineWrap(true);
    notesTextArea.setWrapStyleWord(true);

    JScrollPane scrollPane = new JScrollPane(notesTextArea);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    notesPanel.add(scrollPane, BorderLayout.CENTER);

    int option = JOptionPane.showOptionDialog(dialog,
                                              dialogPanel,
                                              "Edit - " + multiSummaryNames,
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE,
                                              null,
                                              new String[] { "Save", "Cancel" },
                                              null);

    // Save is button index 0, which equals YES_OPTION.
    if (option == JOptionPane.YES_OPTION) {
      int confirmation = JOptionPane.YES_OPTION;  // Save automatically if only one summary is selected
      if (summaryItems.size() > 1) {
        confirmation = showConfirmationDialog(summaryItems, dialogPanel);
      }
      if (confirmation == JOptionPane.YES_OPTION) {
        boolean expected = expectedCheckBox.isSelected();
        String notes = notesTextArea.getText().trim();
        // Only summaries whose flag or trimmed notes differ are changed. Each such change saves
        // the whole set and redraws the detail pane, so with two changed items the set is written
        // twice. A failed save is reported and the loop goes on.
        for (SummaryItem summaryItem : summaryItems) {
          if (expected != summaryItem.getSummary().getExpected() || !SimulationUtils.equals(notes, summaryItem.getSummary().getNotes())) {
            summaryItem.getSummary().setExpected(expected);
            summaryItem.getSummary().setNotes(notes);
            try {
              summaries.save();
              updateSummary();
            } catch (IOException e) {
              JOptionPane.showMessageDialog(dialog, "Error saving summary: " + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
        // Refreshes the positions the renderer reads, then repaints the list so the icons reflect
        // the new flags.
        loadExpectedSummaryIndices();
        diffsList.update(diffsList.getGraphics());
      }
    }
  }

  /**
   * Collects the model positions whose summary is flagged expected; the positions stay valid
   * because the list model is built once and never reordered.
   */
  private void loadExpectedSummaryIndices() {
    expectedSummaryIndices.clear();
    for (int i = 0; i < diffsList.getModel().getSize(); i++) {
      SummaryItem item = diffsList.getModel().getElementAt(i);
      if (item.getSummary().getExpected() && !expectedSummaryIndices.contains(i)) {
        expectedSummaryIndices.add(i);
      }
    }
  }

  /**
   * Rebuilds the detail HTML for the first selected summary: its status, its description, then
   * every place its diff signature occurs. The results file is reread on each call.
   */
  private void updateSummary() {
    // Do nothing if no item is selected
    OdataDiffSummary summary = getSelectedSummary();
    if (summary == null)
      return;

    StringBuilder html = new StringBuilder(2048);
    html.append("<html><body>");

    html.append("<h3>Status</h3>");

    html.append("<ul><li>");
    html.append(HtmlUtils.getSummaryStatus(summary));
    html.append("</li></ul>");

    html.append("<h3>Description</h3>");
    html.append(HtmlUtils.getOdataDiffHtmlDescription(summary.getOdataDiff()));

    html.append("<h3>Occurrences</h3>");

    SimulationResultReader reader = null;
    CharSequence signature = summary.getOdataDiff().getSignature();
    try {
      reader = new SimulationResultReader(simulationResultsFile);
      for (SimulationResult simulationResult : reader) {
        // Results and reports that carry no OData data are skipped.
        if (CollectionUtils.isEmpty(simulationResult.getOdataReports())) {
          continue;
        }
        boolean diffFound = false;
        for (OdataReport report : simulationResult.getOdataReports()) {
          if (CollectionUtils.isEmpty(report.getOdataDiffs())) {
            continue;
          }
          for (OdataDiff diff : report.getOdataDiffs()) {
            if (SimulationUtils.equals(signature, diff.getSignature())) {
              String recordingFileName = FileUtils.lastPathElement(simulationResult.getSrcRecording().toString());
              // A result that matches gets one recording heading with a nested list of its
              // matching reports, closed after all its reports are scanned; results without a
              // match add nothing.
              if (!diffFound) {
                // First occurrence for this file
                html.append("<ul>");
                html.append("<li>");
                html.append(recordingFileName);
                html.append("</li>");
                html.append("<ul>");
                diffFound = true;
              }
              CharSequence odataFileName = report.getFileName();
              html.append("<li><a href=\"");
              html.append(DIFF_URL_PREFIX);
              html.append(recordingFileName);
              html.append('/');
              html.append(odataFileName);
              html.append("\">");
              html.append(odataFileName);
              html.append("</a> (");
              html.append(diff.getOccurrenceCount()).append(" occurrence(s)");
              html.append(")");
              html.append("</li>");
              break;      // Stop looking for diffs, go to the next report
            }
          }
        }
        if (diffFound) {
          html.append("</ul></ul>");
        }
      }
    } catch (IOException e) {
      // A read failure is printed, and the pane then shows whatever HTML was built up to that
      // point.
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(reader);
    }

    html.append("</body></html>");

    htmlPane.setText(html.toString());
    // Queued so that the scroll reset happens after the new text is laid out, leaving the pane at
    // the top.
    SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(0));
  }

  /**
   * Returns the first selected item in list order, or null when nothing is selected.
   */
  private SummaryItem getSelectedSummaryItem() {
    List<SummaryItem> selectedSummaries = diffsList.getSelectedValuesList();
    if (CollectionUtils.isEmpty(selectedSummaries)) {
      return null;
    }
    return selectedSummaries.get(0);
  }

  private OdataDiffSummary getSelectedSummary() {
    SummaryItem item = getSelectedSummaryItem();
    return (item == null) ? null : item.getSummary();
  }

  private List<SummaryItem> getAllSelectedSummaryItems() {
    return diffsList.getSelectedValuesList();
  }

  /**
   * createIndex maps each signature to a number starting at 1, used both for the array slot
   * (number minus 1) and as the display prefix; for example, number 1 goes to slot 0 as "1 -
   * description". The code relies on the numbers covering 1 to size with no gaps or repeats.
   */
  private JList<SummaryItem> createSummariesList() {
    SummaryItem[] items = new SummaryItem[summaries.size()];
    Map<String, Integer> index = summaries.createIndex();
    for (OdataDiffSummary summary : summaries) {
      int i = index.get(summary.getOdataDiff().getSignature().toString());
      items[i-1] = new SummaryItem(summary, "" + i + " - " + SimulationUtils.getOdataDiffDescription(summary.getOdataDiff()));
    }
    return new JList<>(items);
  }

  /**
   * Pairs a summary with its display name; toString returns the name, which is what the list and
   * the confirmation text show.
   */
  private class SummaryItem {

    private final OdataDiffSummary summary;
    private final String name;

    public SummaryItem(OdataDiffSummary summary, String name) {
      this.summary = summary;
      this.name = name;
    }

    public OdataDiffSummary getSummary() {
      return summary;
    }

    public String getName() {
      return name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Shows the check icon for positions in expectedSummaryIndices and the cross icon for all
   * others.
   */
  public class ExpectedDiffCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // DefaultListCellRenderer returns itself, so label and c are the same component, and the
      // icon set on label shows in c.
      final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (expectedSummaryIndices.contains(index)) {
        label.setIcon(approvedIcon);
      } else {
        label.setIcon(unapprovedIcon);
      }
      if (isSelected) {
        c.setBackground(list.getSelectionBackground());
        c.setForeground(list.getSelectionForeground());
      }
      return c;
    }
  }

  /**
   * Takes the results directory as the only argument and exits with 1 when it is missing and 2
   * when it is not a directory.
   */
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println("Simulation Results Directory not specified");
      System.exit(1);
    }
    File simulationResultDir = new File(args[0]);
    if (!simulationResultDir.isDirectory()) {
      System.out.println("Simulation Results Directory - " + simulationResultDir + " is not a directory");
      System.exit(2);
    }

    new ReviewOdataDiffs(simulationResultDir).start();
  }
}
