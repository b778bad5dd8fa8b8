package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.buildtools.git.GitUtils;
import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataDiffGenerator;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataFullDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataFullDiffSink;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffAnnotation;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffAnnotations;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;
import com.seldania.sanscreen.acquisition.simulation.util.HtmlUtils;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;
import com.seldania.sanscreen.acquisition.simulation.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Keeps its view state in diffsPanel, diffsList and htmlPane. It relies on the analyzer for the
 * simulation results, the selected results file, OData directories, the diff tool path and error
 * dialogs.
 */
class DiffsView {

    /**
     * File name that getAnnotationsFile places inside the data source's foundation or cloud
     * testconf directory; both loading and saving go through that path.
     */
    public static final String ANNOTATIONS_FILE_NAME = "odata_diff_annotations.txt";

    /**
     * Link schemes that appendUrl writes into the summary HTML. The hyperlink listener strips the
     * matching prefix and hands the remaining "recording/odataFile" spec to the full or partial
     * diff handler.
     */
    private static final String FULL_DIFF_URL_PREFIX = "fulldiff://";
    private static final String PARTIAL_DIFF_URL_PREFIX = "partialdiff://";

    /**
     * Green checkmark, meaning the state of the OData diff is "Expected"
     */
    private static final Icon approvedIcon = UiUtils.loadIcon("approved.png");

    /**
     * Red exclamation point, meaning the state of the OData diff is "Unexpected"
     */
    private static final Icon unexpectedIcon = UiUtils.loadIcon("unexpected.png");


    /**
     * Supplies results, the selected file, directories, the diff tool path and error dialogs, and
     * is the parent component for the save error dialog.
     */
    private final OdataDiffsAnalyzer analyzer;
    private final JPanel diffsPanel;
    /**
     * Its model holds the DiffItems built by updateDiffs. Selection changes drive updateSummary,
     * and getExpectedSignatures scans the whole model.
     */
    private final JList<DiffItem> diffsList;
    

    // Swing components we need to keep track of
    private JEditorPane htmlPane = null;


    /**
     * Each helper adds its component to diffsPanel in its own BorderLayout region: list WEST,
     * summary CENTER, buttons SOUTH. The list starts empty, so its selection listener, which uses
     * htmlPane, has nothing to react to until updateDiffs fills it.
     */
    DiffsView(OdataDiffsAnalyzer analyzer)
    {
        this.analyzer = analyzer;

        // Create the panel to hold the main controls of the OData Diffs view
        this.diffsPanel = new JPanel(new BorderLayout(0,UiUtils.DEFAULT_MARGIN));
        this.diffsPanel.setBorder(UiUtils.createEmptyBorder());

        diffsList = createDiffsList(diffsPanel);
        htmlPane = createDiffSummaryPanel(diffsPanel);
        createDiffsButtonPanel(diffsPanel);
    }

    JComponent getComponent()
    {
        return diffsPanel;
    }


    /**
     * Returns an item only when exactly one is selected. With none or several selected it returns
     * null, which makes updateSummary show a blank pane and showPartialDiff do nothing.
     */
    DiffItem getSelectedDiffItem() {
        List<DiffItem> selectedDiffItems = getSelectedDiffItems();
        if (selectedDiffItems != null && selectedDiffItems.size() == 1) {
            return selectedDiffItems.get(0);
        }
        else {
            return null;
        }
    }


    /**
     * JList returns an empty list rather than null when nothing is selected, and
     * annotateButtonActivated's isEmpty check relies on that.
     */
    List<DiffItem> getSelectedDiffItems() {
        return diffsList.getSelectedValuesList();
    }


    /**
     * Scans every item in the model, not only the selection, and collects the signatures whose
     * annotation is marked expected; for example, three items with two expected yield a set of two
     * signatures. Each item needs a non-null annotation, which updateDiffs provides by creating
     * one whenever none is published.
     */
    Set<String> getExpectedSignatures() {
        ListModel<DiffItem> annotationModel = diffsList.getModel();
        int size = annotationModel.getSize();
        Set<String> expectedSignatures = new HashSet<>(size);
        for (int i = 0; i < size; ++i) {
            OdataDiffAnnotation annotation = annotationModel.getElementAt(i).getAnnotation();
            if (annotation.isExpected()) {
                expectedSignatures.add(annotation.getSignature());
            }
        }
        return expectedSignatures;
    }


    /**
     * Rebuilds the whole list from the analyzer's current results. An IOException is shown as an
     * error dialog and leaves the previous list in place. This includes the FileNotFoundException
     * from getAnnotationsFile when no results file or testconf directory is found.
     */
    void updateDiffs() {
        try {
            // Collect all the OData diffs in the simulation results into a map, using the diff signature as key
            Map<String, OdataDiff> odataDiffsBySignature = new HashMap<>();
            String ociVersion = null;
            for (SimulationResult result : analyzer.getSimulationResults()) {
                // The destination version stamped on new annotations comes from the first result
                // with a non-empty value other than "unknown"; when no result has one, "unknown"
                // is used below.
                if (ociVersion == null && StringUtils.isNotEmpty(result.getDstOciVersion()) && !SimulationUtils.equals(result.getDstOciVersion(), "unknown")) {
                    ociVersion = result.getDstOciVersion().toString();
                }
                for (OdataReport report : CollectionUtils.iterable(result.getOdataReports())) {
                    for (OdataDiff diff : CollectionUtils.iterable(report.getOdataDiffs())) {
                        String signature = diff.getSignature().toString();
                        // The first diff seen for a signature wins, and later duplicates from
                        // other results or reports are dropped. Each signature therefore appears
                        // once in the list, while updateSummary re-counts its occurrences per
                        // report.
                        if (!odataDiffsBySignature.containsKey(signature)) {
                            odataDiffsBySignature.put(signature, diff);
                        }
                    }
                }
            }

            if (ociVersion == null) {
                ociVersion = "unknown";
            }

            // Get the issue ID associated with the current (Git) branch
            String issueId = GitUtils.extractIssueId();
            if (StringUtils.isEmpty(issueId)) {
                issueId = "NRN";
            }

            // Read the published OData diff annotations from the data source's testconf/odata_diff_annotations.txt
            OdataDiffAnnotations publishedAnnotations = loadPublishedAnnotations(odataDiffsBySignature.keySet());

            // Use the published annotations, creating new ones for diffs that have none
            DiffItem[] items = new DiffItem[odataDiffsBySignature.size()];
            int index = 0;
            for (Map.Entry<String, OdataDiff> entry : odataDiffsBySignature.entrySet()) {
                String signature = entry.getKey();
                OdataDiff diff = entry.getValue();
                // A null result means no published annotation exists for this signature. A new one
                // is built from the diff and stamped with issue, version, creation time and Git
                // user; nothing in this method writes it to the file.
                OdataDiffAnnotation annotation = publishedAnnotations.getAnnotation(signature);
                if (annotation == null) {
                    annotation = new OdataDiffAnnotation(signature, SimulationUtils.getOdataDiffDescription(diff));
                    annotation.setShortSignature(SimulationUtils.getOdataDiffShortSignature(diff));
                    annotation.setIssueId(issueId);
                    annotation.setOciVersion(ociVersion);
                    annotation.setCreatedTime(OdataDiffAnnotations.createTimestamp());
                    annotation.setCreatedUser(GitUtils.getUserName());
                }
                else {
                    // An existing issue value is a comma-separated list, and a different current
                    // ID is merged through a sorted set. For example, "B-2,A-7" plus "C-1" becomes
                    // "A-7,B-2,C-1", and an ID already in the list is not duplicated. The merged
                    // value lives only on the in-memory annotation unless the annotate dialog
                    // later saves it.
                    String existingIssueId = annotation.getIssueId();
                    if (StringUtils.isEmpty(existingIssueId)) {
                        annotation.setIssueId(issueId);
                    }
                    else if (!existingIssueId.equals(issueId)) {
                        String[] existingIssueIds = StringUtils.split(existingIssueId, ',');
                        TreeSet<String> issueIds = new TreeSet<>(Arrays.asList(existingIssueIds));
                        issueIds.add(issueId);
                        annotation.setIssueId(StringUtils.join(issueIds, ','));
                    }
                }
                items[index++] = new DiffItem(diff, annotation);
            }

            // Arrays.sort on objects needs DiffItem to be Comparable, so the display order is
            // whatever its compareTo defines.
            Arrays.sort(items);

            // setListData replaces the model with the sorted array. The following updateSummary
            // reflects whatever selection remains afterwards.
            diffsList.setListData(items);

            // Update the summary for the selected diff
            updateSummary();

            // Mark this tab pane as needing layout
            getComponent().revalidate();
        }
        catch (IOException e) {
            analyzer.showErrorDialog(e, "Odata Diffs Errors");
        }
    }


    /**
     * Multiple-interval selection lets the annotate button act on many diffs at once. Events still
     * marked as adjusting are skipped, so the summary, which re-reads the results file, is rebuilt
     * once per finished selection gesture rather than on every drag step.
     */
    private JList<DiffItem> createDiffsList(JPanel diffsPanel)
    {
        // Create a scrollable list of OData diffs
        JList<DiffItem> diffsList = new JList<>();
        diffsList.setCellRenderer(new AnnotationCellRenderer());
        diffsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        diffsList.addListSelectionListener((ListSelectionEvent event) -> {
            if (!event.getValueIsAdjusting()) {
                updateSummary();
            }
        });
        JScrollPane scrollPane = new JScrollPane(diffsList);
        diffsPanel.add(scrollPane, BorderLayout.WEST);
        return diffsList;
    }


    /**
     * Builds a read-only HTML pane inside a scroll pane. CSS rules from HtmlUtils are added to the
     * kit's style sheet with blank ones skipped, followed by fixed body and list rules. The
     * document is created from the kit afterwards so it uses that style sheet. An IOException
     * while loading the CSS is only printed, leaving the pane usable with whatever rules were
     * added before the failure.
     */
    private JEditorPane createDiffSummaryPanel(JPanel diffsPanel)
    {
        JEditorPane htmlPane = new JEditorPane();
        htmlPane.setEditable(false);

        JScrollPane htmlScrollPane = new JScrollPane(htmlPane);
        htmlScrollPane.setPreferredSize(new Dimension(500, 600)); // Make the pane appear the way we want on a fresh launch
        diffsPanel.add(htmlScrollPane, BorderLayout.CENTER);

        // Create a CSS style sheet to use in the HTML
        HTMLEditorKit kit = new HTMLEditorKit();
        htmlPane.setEditorKit(kit);
        StyleSheet styleSheet = kit.getStyleSheet();
        try {
            for (String cssRule : HtmlUtils.loadCss()) {
                if (StringUtils.isNotBlank(cssRule)) {
                    styleSheet.addRule(cssRule.trim());
                }
            }
            // Include body CSS rule
            styleSheet.addRule("body { font:normal 12pt verdana,arial,helvetica; color:#000000; }");
            // Indent bulleted and numbered items
            styleSheet.addRule("ul { list-style-type: none; margin: 2px 0px 2px 20px; }");
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Create a document from the style sheet
        Document doc = kit.createDefaultDocument();
        htmlPane.setDocument(doc);

        // Show diffs when hyperlink clicked
        htmlPane.addHyperlinkListener((HyperlinkEvent linkEvent) -> {
            if (linkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                String ref = linkEvent.getDescription();
                if (StringUtils.startsWith(ref, FULL_DIFF_URL_PREFIX)) {
                    fullDiffHyperlinkUpdated(ref.substring(FULL_DIFF_URL_PREFIX.length()));
                }
                if (StringUtils.startsWith(ref, PARTIAL_DIFF_URL_PREFIX)) {
                    partialDiffHyperlinkUpdated(ref.substring(PARTIAL_DIFF_URL_PREFIX.length()));
                }
            }
        });

        return htmlPane;
    }

    /**
     * Adds a left-aligned row holding a single Annotate button below the list and summary.
     */
    private void createDiffsButtonPanel(JPanel diffsPanel)
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

        diffsPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Annotate the diffs
        final JButton annotateButton = new JButton("Annotate...", UiUtils.loadIcon("annotate_diff.png"));
        annotateButton.addActionListener((ActionEvent e) -> annotateButtonActivated());
        buttonPanel.add(annotateButton, BorderLayout.EAST);
    }


    /**
     * Nothing happens when no item is selected or when the dialog reports no change. After the
     * dialog, only the selected annotations flagged for publishing are written to the annotations
     * file; the others are left as they are in memory. A save failure is reported in a dialog, and
     * the summary, the recordings view and the list icons are refreshed in either case.
     */
    private void annotateButtonActivated() {
        List<DiffItem> diffItems = getSelectedDiffItems();

        // Show the Annotate Diff dialog
        if (diffItems.isEmpty()) {
            return;
        }

        AnnotateDiffsView annotateDiffsView = new AnnotateDiffsView(diffItems);
        boolean modified = annotateDiffsView.showDialog(analyzer);
        if (!modified) {
            return;
        }

        // Save the annotations that are marked for publishing
        List<OdataDiffAnnotation> annotations = new ArrayList<>(diffItems.size());
        for (DiffItem diffItem : diffItems) {
            OdataDiffAnnotation annotation = diffItem.getAnnotation();
            if (annotation.isPublish()) {
                annotations.add(annotation);
            }
        }
        try {
            OdataDiffAnnotations.update(getAnnotationsFile(), annotations);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(analyzer, "Error saving annotations: " + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
        }

        updateSummary();
        analyzer.getRecordingsView().updateRecordings();
        diffsList.repaint();
    }


    /**
     * Clears the pane first, so each early return leaves it blank: when no existing results file
     * is selected, or when not exactly one diff is selected. Otherwise it builds the Status,
     * Description and Occurrences sections. To fill Occurrences it re-reads the results file on
     * each call and finds every report that contains the selected signature.
     */
    private void updateSummary()
    {
        htmlPane.setText("");

        File simulationResultsFile = analyzer.getSelectedSimulationResultsFile();
        if (simulationResultsFile == null || !simulationResultsFile.isFile()) {
            return;
        }

        DiffItem diffItem = getSelectedDiffItem();
        if (diffItem == null) {
            return;
        }

        OdataDiffAnnotation annotation = diffItem.getAnnotation();
        OdataDiff diff = diffItem.getDiff();

        // Fill in the summary HTML pane
        StringBuilder html = new StringBuilder(2048);
        html.append("<html><body>");

        // If a diff is selected, then display the diff detail
        html.append("<h3>Status</h3>");

        html.append("<ul><li>");
        html.append(HtmlUtils.getSummaryStatus(annotation.isExpected(), annotation.getNotes()));
        html.append("</li></ul>");

        html.append("<h3>Description</h3>");
        html.append(HtmlUtils.getOdataDiffHtmlDescription(diff));

        html.append("<h3>Occurrences</h3>");
        // The reader is declared outside the try so the finally can close it even when
        // construction or iteration throws; closeQuietly also accepts null.
        SimulationResultReader reader = null;
        CharSequence signature = diff.getSignature();
        try {
            reader = new SimulationResultReader(simulationResultsFile);
            for (SimulationResult simulationResult : reader) {
                if (CollectionUtils.isEmpty(simulationResult.getOdataReports()))
                    continue;
                // Look for odata_diffs for this recording
                boolean diffFound = false;
                for (OdataReport report : simulationResult.getOdataReports()) {
                    if (CollectionUtils.isEmpty(report.getOdataDiffs()))
                        continue;
                    for (OdataDiff od : report.getOdataDiffs()) {
                        if (SimulationUtils.equals(signature, od.getSignature())) {
                            // Only the last path element of the recording is shown and used in the
                            // links.
                            String recordingFileName = FileUtils.lastPathElement(simulationResult.getSrcRecording().toString());
                            if (!diffFound) {
                                html.append("<ul>");
                                html.append("<li>");
                                html.append(recordingFileName);
                                html.append("</li>");
                                html.append("<ul>");
                                diffFound = true;
                            }
                            CharSequence odataFileName = report.getFileName();
                            html.append("<li>");
                            html.append(odataFileName);
                            html.append("&nbsp;- ");
                            // The word is pluralized only above one: a count of 1 gives "1
                            // occurrence", a count of 3 gives "3 occurrences".
                            int occurrenceCount = od.getOccurrenceCount();
                            html.append("<b>");
                            html.append(occurrenceCount);
                            html.append(" occurrence");
                            if (occurrenceCount > 1)
                                html.append("s");
                            html.append("</b>");
                            html.append(" [");
                            appendUrl(html, FULL_DIFF_URL_PREFIX, recordingFileName, odataFileName, "full diff");
                            html.append("] [");
                            appendUrl(html, PARTIAL_DIFF_URL_PREFIX, recordingFileName, odataFileName, "partial diff");
                            html.append("]</li>");
                            // Stops at the first matching diff in this report, so each report
                            // contributes at most one line even if it holds the signature more
                            // than once.
                            break;
                        }
                    }
                }
                // Closes both the inner report list and the outer recording list opened on the
                // first match.
                if (diffFound) {
                    html.append("</ul></ul>");
                }
            }
        }
        catch (IOException e) {
            // On a read error the sections built so far are still shown, because the closing tags
            // and setText run after the catch.
            analyzer.showErrorDialog(e, "Update Summary Failed");
        }
        finally {
            IOUtils.closeQuietly(reader);
        }

        html.append("</body></html>");
        htmlPane.setText(html.toString());

        // Invoke later, because this needs to happen AFTER the layout has been updated
        SwingUtilities.invokeLater(() -> {
            // Looks up the enclosing scroll pane, if any, and scrolls it to the start of the new
            // summary.
            JScrollPane htmlScrollPane = UiUtils.getParent(htmlPane, JScrollPane.class);
            if (htmlScrollPane != null) {
                htmlScrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }


    private static void appendUrl(StringBuilder html, CharSequence urlPrefix, CharSequence recordingFileName, CharSequence odataFileName, CharSequence text) {
        html.append("<a href=\"");
        html.append(urlPrefix);
        html.append(recordingFileName);
        html.append('/');
        html.append(odataFileName);
        html.append("\">");
        html.append(text);
        html.append("</a>");
    }


    /**
     * Shows a wait cursor while the tool is launched and restores the previous cursor in finally,
     * even if showFullDiff throws. Launching does not wait for the tool, so the wait cursor lasts
     * only for the launch itself.
     */
    private void fullDiffHyperlinkUpdated(String spec)
    {
        Cursor cursor = htmlPane.getCursor();
        try {
            htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showFullDiff(spec);
        }
        finally {
            htmlPane.setCursor(cursor);
        }
    }


    /**
     * Splits the spec at the last '/' into recording and OData file names, for example
     * "r1.zip/a.xml" into "r1.zip" and "a.xml". It then asks the analyzer for that recording's
     * OData directory. Nothing is launched when no diff tool is configured or when either the
     * "old." or the "new." file is missing. Any exception, including one from a spec without '/',
     * ends in an error dialog. The started process is neither awaited nor read.
     */
    private void showFullDiff(String spec)
    {
        try {
            int index = spec.lastIndexOf('/');
            String recordingFileName = spec.substring(0, index);
            String odataFileName = spec.substring(index + 1);

            File recordingDir = analyzer.getOdataDir(recordingFileName);
            File oldOdataFile = new File(recordingDir, "old." + odataFileName);
            File newOdataFile = new File(recordingDir, "new." + odataFileName);

            String diffToolPath = analyzer.getDiffToolPath();
            if (StringUtils.isEmpty(diffToolPath)) {
                return;
            }

            if (oldOdataFile.isFile() && newOdataFile.isFile() && StringUtils.isNotEmpty(diffToolPath)) {
                ProcessBuilder builder = new ProcessBuilder(diffToolPath, oldOdataFile.getAbsolutePath(), newOdataFile.getAbsolutePath());
                builder.start();
            }
        }
        catch (Exception e) {
            analyzer.showErrorDialog(e, "Full diff failed");
        }
    }


    /**
     * Same wait-cursor handling as the full diff link, around showPartialDiff.
     */
    private void partialDiffHyperlinkUpdated(String spec)
    {
        Cursor cursor = htmlPane.getCursor();
        try {
            htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showPartialDiff(spec);
        }
        finally {
            htmlPane.setCursor(cursor);
        }
    }


    /**
     * Unlike the full diff, this method searches for the recording directory by name under the
     * directory that holds the selected results file; "r1.zip/a.xml" yields directory "r1" and
     * file "a.xml". The recording part must be at least four characters long, because the trim
     * runs before any try block. Exactly one item must be selected, since its signature decides
     * which full diffs are kept. Without one, or when any file is missing, nothing is launched.
     */
    private void showPartialDiff(String spec)
    {
        int index = spec.lastIndexOf('/');
        // The recording directory name is the recording file name without its last four characters
        String recordingDirName = spec.substring(0, index - 4);
        String odataFileName = spec.substring(index + 1);

        File simulationResultsFile = analyzer.getSelectedSimulationResultsFile();
        if (simulationResultsFile == null) {
            return;
        }
        File baseDir = simulationResultsFile.getParentFile();
        File recordingDir = FileUtils.findChildDirByName(baseDir, recordingDirName);
        if (recordingDir == null) {
            return;
        }

        File oldOdataFile = new File(recordingDir, "old." + odataFileName);
        File newOdataFile = new File(recordingDir, "new." + odataFileName);
        if (!oldOdataFile.isFile() || !newOdataFile.isFile()) {
            return;
        }

        DiffItem diffItem = getSelectedDiffItem();
        CharSequence diffSignature = diffItem == null ? null : diffItem.getDiff().getSignature();
        if (StringUtils.isEmpty(diffSignature)) {
            return;
        }

        // Both streams are declared outside the inner try so its finally can close whichever ones
        // were opened; closeQuietly skips nulls.
        InputStream oldInputStream = null;
        InputStream newInputStream = null;
        try {
            String diffToolPath = analyzer.getDiffToolPath();
            if (StringUtils.isEmpty(diffToolPath)) {
                return;
            }

            // findDifferences reports full diffs to this sink through receive, which keeps only
            // those whose signature matches the selected one.
            PartialDiffSet changeSet = new PartialDiffSet(diffSignature.toString());
            try {
                oldInputStream = FileUtils.openBufferedInputStream(oldOdataFile);
                newInputStream = FileUtils.openBufferedInputStream(newOdataFile);
                org.jdom.Document oldDoc = OdataDiffGenerator.parseOdata(oldInputStream);
                org.jdom.Document newDoc = OdataDiffGenerator.parseOdata(newInputStream);
                OdataDiffGenerator.findDifferences(oldDoc.getRootElement(), newDoc.getRootElement(), changeSet);
            }
            finally {
                IOUtils.closeQuietly(oldInputStream);
                IOUtils.closeQuietly(newInputStream);
            }
            // When no differences match, no partial files are written and no tool is started.
            if (changeSet.isEmpty()) {
                return;
            }

            // The output files sit beside the originals with "_partial" inserted before the
            // extension, and they are overwritten on each click.
            File oldPartialOdataFile = createPartialOdataFile(oldOdataFile);
            File newPartialOdataFile = createPartialOdataFile(newOdataFile);
            org.jdom.Document oldPartialDoc = new org.jdom.Document();
            org.jdom.Document newPartialDoc = new org.jdom.Document();

            // Populate the XML docs with unique paths (Note, do NOT consolidate paths, as it is intended to be a partial diff)
            for (OdataFullDiff odataFullDiff : changeSet.getFullDiffs()) {
                if (odataFullDiff.isAdded()) {
                    insertElement(newPartialDoc, odataFullDiff.getNewPath());
                }
                else if (odataFullDiff.isRemoved()) {
                    insertElement(oldPartialDoc, odataFullDiff.getOldPath());
                }
                else if (odataFullDiff.isChanged()) {
                    insertElement(oldPartialDoc, odataFullDiff.getOldPath());
                    insertElement(newPartialDoc, odataFullDiff.getNewPath());
                }
            }

            // Save the XML docs
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
            writeXml(oldPartialDoc, oldPartialOdataFile, xmlOutputter);
            writeXml(newPartialDoc, newPartialOdataFile, xmlOutputter);

            // Launch the diff tool using the two partial files
            ProcessBuilder builder = new ProcessBuilder(diffToolPath, oldPartialOdataFile.getAbsolutePath(), newPartialOdataFile.getAbsolutePath());
            builder.start();
        }
        catch (Exception e) {
            analyzer.showErrorDialog(e, "Partial diff failed");
        }
    }

    /**
     * FileOutputStream creates or truncates the file before the root check, so a document without
     * a root yields an empty file. For example, when the selected diff only adds paths, the old
     * partial file is empty and the tool compares it with the new one.
     */
    private static void writeXml(org.jdom.Document doc, File xmlFile, XMLOutputter xmlOutputter)
        throws IOException
    {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(xmlFile);
            if (doc.hasRootElement()) {
                xmlOutputter.output(doc, outputStream);
            }
        }
        finally {
            IOUtils.closeQuietly(outputStream);
        }
    }


    /**
     * Adds the path to the document as a branch of a tree. path[0] becomes the root only when the
     * document has none, and it is not compared with an existing root, so all paths are taken to
     * share it. Each later element is matched among the current node's children by name and
     * attributes, and a shallow copy is appended when none matches. Inserting [A,B,C] and then
     * [A,B,D] gives A holding one B with children C and D. The path must be non-empty when the
     * document has no root.
     */
    private static void insertElement(org.jdom.Document doc, Element[] path)
    {
        Element docElement;
        if (doc.hasRootElement()) {
            docElement = doc.getRootElement();
        }
        else {
            docElement = shallowCopy(path[0]);
            doc.setRootElement(docElement);
        }

        for (int i = 1; i < path.length; ++i) {
            Element pathElement = path[i];
            Element docChild = null;
            // getChildren returns a raw List in this JDOM API, hence the unchecked cast.
            for (Element child : (List<Element>) docElement.getChildren()) {
                if (equals(pathElement, child)) {
                    docChild = child;
                    break;
                }
            }
            if (docChild == null) {
                docChild = shallowCopy(pathElement);
                docElement.addContent(docChild);
            }
            docElement = docChild;
        }
    }


    /**
     * Matches the name and then the attributes position by position. Elements with the same
     * attributes in a different order are not equal, so insertElement adds a second sibling for
     * them.
     */
    private static boolean equals(Element element1, Element element2)
    {
        if (!StringUtils.equals(element1.getName(), element2.getName())) {
            return false;
        }
        List<Attribute> attributes1 = element1.getAttributes();
        List<Attribute> attributes2 = element2.getAttributes();
        if (attributes1.size() != attributes2.size()) {
            return false;
        }
        int len = attributes1.size();
        for (int i = 0; i < len; ++i) {
            if (!equals(attributes1.get(i), attributes2.get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Compares attribute names and values with the null-safe StringUtils.equals; the attribute
     * type is ignored.
     */
    private static boolean equals(Attribute attribute1, Attribute attribute2)
    {
        return StringUtils.equals(attribute1.getName(), attribute2.getName()) && StringUtils.equals(attribute1.getValue(), attribute2.getValue());
    }


    /**
     * Copies only the element's name and attributes into a new element without a namespace. Text
     * and child elements are not carried over, so the partial documents show structure and
     * attributes without content.
     */
    private static Element shallowCopy(Element element)
    {
        Element clone = new Element(element.getName());
        for (Attribute attribute : (List<Attribute>) element.getAttributes()) {
            clone.setAttribute(shallowCopy(attribute));
        }
        return clone;
    }


    /**
     * Copies name, value and type into a fresh Attribute that has no parent yet, so it can be set
     * on the cloned element.
     */
    private static Attribute shallowCopy(Attribute attribute) {
        return new Attribute(attribute.getName(), attribute.getValue(), attribute.getAttributeType());
    }



    /**
     * Inserts "_partial" before the last extension, in the same directory; for example,
     * "new.a.xml" becomes "new.a_partial.xml". A name with no dot, or whose only dot is its first
     * character, gets the suffix at the end, so "data" becomes "data_partial".
     */
    private static File createPartialOdataFile(File odataFile)
    {
        String odataFileName = odataFile.getName();
        int index = odataFileName.lastIndexOf('.');
        String extension;
        if (index > 0) {
            extension = odataFileName.substring(index);
        }
        else {
            extension = "";
        }
        String odataFileNameNoExtension = odataFileName.substring(0, odataFileName.length() - extension.length());
        return new File(odataFile.getParent(), odataFileNameNoExtension + "_partial" + extension);
    }


    private OdataDiffAnnotations loadPublishedAnnotations(Set<String> signatures)
        throws IOException
    {
        // Passes the signatures collected by updateDiffs. An IOException, including the
        // FileNotFoundException from getAnnotationsFile, propagates to the catch in updateDiffs.
        return OdataDiffAnnotations.load(getAnnotationsFile(), signatures);
    }


    /**
     * The data source name is the name of the directory holding the selected results file. The
     * base directory is found with FileUtils.getParentDirByName from the working directory and the
     * name "collector". For results in a directory named ds1, the path is
     * datasources/ds1/foundation/testconf/odata_diff_annotations.txt under that base, or the
     * cloud/testconf one when the foundation directory is absent. It throws FileNotFoundException
     * when the results file or both directories are missing; the annotations file itself need not
     * exist yet.
     */
    private File getAnnotationsFile()
        throws FileNotFoundException
    {
        File simulationResultsFile = analyzer.getSelectedSimulationResultsFile();
        if (!FileUtils.isFile(simulationResultsFile)) {
            throw new FileNotFoundException("Undefined simulation results file");
        }

        String dataSourceName = simulationResultsFile.getParentFile().getName();
        File acquisitionDir = FileUtils.getParentDirByName(FileUtils.getWorkingDir(), "collector");

        // Try "datasources/<data_source_name>/foundation/testconf" directory first and then try "datasources/<data_source_name>/cloud/testconf"
        File annotationsDir = new File(acquisitionDir, FileUtils.joinPaths("datasources", dataSourceName, "foundation", "testconf"));
        if (!annotationsDir.isDirectory()) {
            annotationsDir = new File(acquisitionDir, FileUtils.joinPaths("datasources", dataSourceName, "cloud", "testconf"));
        }
        if (!annotationsDir.isDirectory()) {
            throw new FileNotFoundException("Directory not found: " + annotationsDir.getAbsolutePath());
        }

        return new File(annotationsDir, ANNOTATIONS_FILE_NAME);
    }


    // ========================================================================
    // AnnotationCellRenderer class
    // ========================================================================

    private static class AnnotationCellRenderer extends DefaultListCellRenderer
    {
        /**
         * The default renderer supplies the text, colors and selection look. The icon is then
         * chosen from the item's expected flag: the checkmark when expected, the exclamation point
         * otherwise. The item is read from the model at the given index rather than taken from
         * value.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            JList<DiffItem> diffsList = list;
            DiffItem diffItem = diffsList.getModel().getElementAt(index);
            if (diffItem.getAnnotation().isExpected()) {
                label.setIcon(approvedIcon);
            }
            else {
                label.setIcon(unexpectedIcon);
            }
            return label;
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Widens the default preferred width by 10 pixels.
            Dimension preferredSize = super.getPreferredSize();
            preferredSize.width += 10;
            return preferredSize;
        }
    }


    // ========================================================================
    // Internal classes
    // ========================================================================

    /**
     * Accumulates the OData full diffs for a given diff signature.
     */
    private static class PartialDiffSet
        implements OdataFullDiffSink
    {
        /**
         * Signature of the full diffs to keep, compared by exact string equality in receive.
         */
        private final String diffSignature;
        /**
         * Collects matching full diffs in the order they arrive; 512 is only the initial capacity.
         */
        private final List<OdataFullDiff> fullDiffs = new ArrayList<>(512);

        public PartialDiffSet(String diffSignature)
        {
            this.diffSignature = diffSignature;
        }

        public boolean isEmpty()
        {
            return fullDiffs.isEmpty();
        }

        public Iterable<OdataFullDiff> getFullDiffs()
        {
            return fullDiffs;
        }

        /**
         * Receives each full diff reported to this sink and discards those with another signature;
         * StringUtils.equals treats two nulls as equal.
         */
        @Override
        public void receive(OdataFullDiff diff)
        {
            String signature = diff.getSignature();
            if (StringUtils.equals(signature, diffSignature)) {
                fullDiffs.add(diff);
            }
        }
    }
}
