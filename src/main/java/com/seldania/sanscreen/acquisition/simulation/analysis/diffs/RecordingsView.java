/*
 * Builds a Swing panel that lists one row per simulation result from the parent analyzer, showing
 * the recording with a state icon and a status text, plus Fix and Undo buttons that act on the
 * selected rows. updateRecordings rebuilds the shared recordingItems list, which the table model
 * reads directly, so every change to that list is followed by fireTableDataChanged through
 * tableDataChanged. State is worked out by comparing the zip recording's modification time with
 * the extracted "new." odata files and checking diff signatures against the expected signatures
 * from the diffs view. Fix rewrites the failed odata entries through FixOdataInZip, and Undo
 * restores a ".old" backup of the recording.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.simulation.fix.FixOdataInZip;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.HtmlUtils;
import com.seldania.sanscreen.acquisition.simulation.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * View of simulation recordings with differences
 */
class RecordingsView {
    /**
     * Icon when recording is known to be broken
     */
    private static final Icon BROKEN_RECORDING_ICON =
            UiUtils.loadIcon("broken_recording.png");

    /**
     * Icon when recording is known to be fixable
     */
    private static final Icon FIXABLE_RECORDING_ICON =
            UiUtils.loadIcon("fixable_recording.png");

    /**
     * Icon when recording is known to have been fixed
     */
    private static final Icon FIXED_RECORDING_ICON =
            UiUtils.loadIcon("fixed_recording.png");

    /**
     * Icon when recording is in an unknown state
     */
    private static final Icon UNKNOWN_RECORDING_ICON =
            UiUtils.loadIcon("unknown_recording.png");

    /**
     * Parent containing the recordings view
     */
    private final OdataDiffsAnalyzer analyzer;

    /**
     * This GUI component
     */
    private final JPanel recordingsPanel;

    /**
     * Table of resulting zip recordings
     */
    private final JTable recordingsTable;

    /**
     * Items in the table of resulting zip recordings
     */
    private final ArrayList<RecordingItem> recordingItems = new ArrayList<>();

    /**
     * The table must be created before the button panel; both are added to recordingsPanel, with
     * the table in the centre and the buttons at the bottom.
     */
    RecordingsView(OdataDiffsAnalyzer analyzer) {
        this.analyzer = analyzer;
        recordingsPanel = new JPanel(new BorderLayout(0, UiUtils.DEFAULT_MARGIN));
        recordingsPanel.setBorder(UiUtils.createEmptyBorder());
        // Recordings table
        recordingsTable = createRecordingsTable(recordingsPanel);
        // Buttons
        createRecordingsButtonPanel(recordingsPanel);
    }

    JComponent getComponent() {
        return recordingsPanel;
    }

    /**
     * Clears and refills recordingItems from the analyzer, working out each item's state before
     * sorting, then notifies the table; a null or empty result list leaves an empty table.
     */
    void updateRecordings() {
        recordingItems.clear();
        List<SimulationResult> simulationResults = analyzer.getSimulationResults();
        int count = simulationResults == null ? 0 : simulationResults.size();
        if (count > 0) {
            List<RecordingItem> items = new ArrayList<>(count);
            for (SimulationResult result : simulationResults) {
                RecordingItem recordingItem = new RecordingItem(result);
                updateState(recordingItem);
                items.add(recordingItem);
            }
            // Sorting uses RecordingItem's natural ordering, on a separate list so recordingItems
            // is only filled once it is complete.
            Collections.sort(items);
            recordingItems.addAll(items);
        }
        // Called even when there are no results, so rows from an earlier load disappear from the
        // table.
        tableDataChanged();
    }

    /**
     * The cast holds because createRecordingsTable installs an AbstractTableModel subclass.
     */
    private void tableDataChanged() {
        AbstractTableModel tableModel =
                (AbstractTableModel) recordingsTable.getModel();
        tableModel.fireTableDataChanged();
    }

    /**
     * The model holds no data of its own; it reads recordingItems on each call, so row count and
     * values follow that list and stay correct only if tableDataChanged is fired after each
     * change.
     */
    private JTable createRecordingsTable(final JPanel recordingsPanel) {
        // Table for the list of all zip recordings
        TableModel tableModel = new AbstractTableModel() {
            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int col) {
                switch (col) {
                    case 0:
                        return "Recording";
                    case 1:
                        return "Status";
                    default:
                        // Only columns 0 and 1 exist, matching getColumnCount.
                        throw new IllegalArgumentException("" + col);
                }
            }

            @Override
            public int getRowCount() {
                return recordingItems.size();
            }

            @Override
            public Object getValueAt(int row, int col) {
                RecordingItem item = recordingItems.get(row);
                switch (col) {
                    case 0:
                        // The item itself is returned so RecordingCellRenderer can read its state;
                        // the label text comes from the default renderer's handling of the value.
                        return item;
                    case 1:
                        return item.getStatus();
                    default:
                        throw new IllegalArgumentException("" + col);
                }
            }
        };
        // Initialize the table
        JTable recordingsTable = new JTable(tableModel);
        TableColumn column0 = recordingsTable.getColumnModel().getColumn(0);
        column0.setCellRenderer(new RecordingCellRenderer());
        column0.setPreferredWidth(100);
        recordingsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
        recordingsTable.getColumnModel().setColumnMargin(0);
        recordingsTable.getTableHeader().setReorderingAllowed(false);
        // With AUTO_RESIZE_LAST_COLUMN, extra width goes to the Status column, which starts at 400
        // next to 100 for the Recording column.
        recordingsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        recordingsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Rows are made tall enough for the tallest state icon plus 2 pixels, but never shorter
        // than the default; for example 16-pixel icons and a 16-pixel default row give 18.
        recordingsTable.setRowHeight(
                Math.max(
                        recordingsTable.getRowHeight(),
                        maxRecordingIconHeight() + 2
                )
        );
        recordingsTable.setShowHorizontalLines(false);
        recordingsTable.setShowVerticalLines(false);
        JScrollPane scrollPane = new JScrollPane(recordingsTable);
        recordingsPanel.add(scrollPane, BorderLayout.CENTER);
        return recordingsTable;
    }

    /**
     * Returns the tallest of the four state icons; if all are the same height this is simply that
     * height.
     */
    private static int maxRecordingIconHeight() {
        Icon[] recordingIcons = {
                BROKEN_RECORDING_ICON,
                FIXABLE_RECORDING_ICON,
                FIXED_RECORDING_ICON,
                UNKNOWN_RECORDING_ICON
        };
        int maxHeight = 0;
        for (Icon icon : recordingIcons) {
            if (maxHeight < icon.getIconHeight()) {
                maxHeight = icon.getIconHeight();
            }
        }
        return maxHeight;
    }

    /**
     * Both buttons only call the handler methods, which do the work on the event thread.
     */
    private void createRecordingsButtonPanel(JPanel recordingsPanel) {
        // Button panel for recordings
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        recordingsPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton fixButton =
                new JButton("Fix", UiUtils.loadIcon("fix_recording.png"));
        fixButton.setToolTipText("Fix selected recordings");
        fixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fixButtonActivated();
            }
        });
        buttonPanel.add(fixButton);
        JButton undoButton = new JButton("Undo", UiUtils.loadIcon("undo.png"));
        undoButton.setToolTipText("Undo fix for selected recordings");
        undoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                undoButtonActivated();
            }
        });
        // The strut puts the default margin between Fix and Undo, since the FlowLayout has zero
        // gaps.
        buttonPanel.add(Box.createHorizontalStrut(UiUtils.DEFAULT_MARGIN));
        buttonPanel.add(undoButton);
    }

    /**
     * Maps the selected rows to items by using each row number directly as an index into
     * recordingItems; returns an empty list when nothing is selected.
     */
    private List<RecordingItem> getSelectedRecordingItems() {
        int[] selectedRows = recordingsTable.getSelectedRows();
        if (selectedRows.length == 0) {
            return Collections.emptyList();
        }
        List<RecordingItem> selectedRecordingItems = new ArrayList<>(selectedRows.length);
        for (int index : selectedRows) {
            selectedRecordingItems.add(recordingItems.get(index));
        }
        return selectedRecordingItems;
    }

    /**
     * Does nothing without a selection; otherwise shows a wait cursor while fixing and restores
     * the earlier cursor in finally, even if fixRecordings throws.
     */
    private void fixButtonActivated() {
        List<RecordingItem> selectedRecordingItems = getSelectedRecordingItems();
        if (CollectionUtils.isEmpty(selectedRecordingItems)) {
            return;
        }
        Cursor cursor = recordingsPanel.getCursor();
        try {
            recordingsPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fixRecordings(selectedRecordingItems);
        } finally {
            recordingsPanel.setCursor(cursor);
        }
    }

    /**
     * Works in two passes: first it builds one update per fixable recording listing its odata
     * files whose comparison failed, then it applies the updates and refreshes each touched item's
     * status and state.
     */
    private void fixRecordings(List<RecordingItem> recordingItems) {
        List<FixOdataInZip.RecordingFileUpdates> updates =
                new ArrayList<>(recordingItems.size());
        Map<String, RecordingItem> recordingItemsByName =
                new HashMap<>(recordingItems.size());
        // Read once per call; a recording counts as fixable only when all its diff signatures are
        // in this set.
        Set<String> expectedSignatures = analyzer.getDiffsView().getExpectedSignatures();
        for (RecordingItem recordingItem : recordingItems) {
            SimulationResult result = recordingItem.getSimulationResult();
            // Recordings with any unexpected diff signature are skipped and keep their earlier
            // status.
            if (!isRecordingFixable(result, expectedSignatures)) {
                continue;
            }
            File odataDir;
            try {
                // If the odata directory cannot be found, the recording is skipped after printing
                // the stack trace, and its status is left unchanged.
                odataDir = analyzer.getOdataDir(recordingItem.getSrcRecordingFileName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            File recordingFile = new File(result.getSrcRecording().toString());
            FixOdataInZip.RecordingFileUpdates update =
                    new FixOdataInZip.RecordingFileUpdates(recordingFile, odataDir);
            // Only reports marked as failed comparison are added, so a recording whose reports all
            // passed produces an empty update.
            for (OdataReport odataReport : CollectionUtils.iterable(result.getOdataReports())) {
                if (odataReport.getOdataComparisonFailed()) {
                    update.odataFileNames.add(odataReport.getFileName().toString());
                }
            }
            // Only non-empty updates are kept and mapped by source recording name, so the second
            // pass can find the item for each update.
            if (!update.isEmpty()) {
                updates.add(update);
                recordingItemsByName.put(
                        recordingItem.getSrcRecordingFileName(),
                        recordingItem
                );
            }
        }
        for (FixOdataInZip.RecordingFileUpdates update : updates) {
            String status;
            try {
                FixOdataInZip.updateOdata(update);
                status = update.getStatus();
            } catch (IOException e) {
                // An I/O failure does not stop the other updates; its message becomes that
                // recording's status.
                status = e.getMessage();
                e.printStackTrace();
            }
            RecordingItem recordingItem = recordingItemsByName.get(update.recordingFile.getName());
            recordingItem.setStatus(status);
            updateState(recordingItem);
        }
        // One table refresh after all updates, not one per recording.
        tableDataChanged();
    }

    /**
     * Renderer for zip recordings
     */
    private class RecordingCellRenderer extends DefaultTableCellRenderer {
        /**
         * Keeps the default label text and colours from the superclass and only adds the icon that
         * matches the item's state.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            RecordingItem recordingItem = (RecordingItem) value;
            Icon icon;
            switch (recordingItem.getState()) {
                case BROKEN:
                    icon = BROKEN_RECORDING_ICON;
                    break;
                case FIXABLE:
                    icon = FIXABLE_RECORDING_ICON;
                    break;
                case FIXED:
                    icon = FIXED_RECORDING_ICON;
                    break;
                // Any state other than BROKEN, FIXABLE and FIXED, including UNKNOWN, gets the
                // unknown icon.
                default:
                    icon = UNKNOWN_RECORDING_ICON;
                    break;
            }
            label.setIcon(icon);
            return label;
        }
    }

    /**
     * Same selection check and wait-cursor handling as fixButtonActivated, around
     * undoFixRecordings.
     */
    private void undoButtonActivated() {
        List<RecordingItem> selectedRecordingItems = getSelectedRecordingItems();
        if (CollectionUtils.isEmpty(selectedRecordingItems)) {
            return;
        }
        Cursor cursor = recordingsPanel.getCursor();
        try {
            recordingsPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            undoFixRecordings(selectedRecordingItems);
        } finally {
            recordingsPanel.setCursor(cursor);
        }
    }

    /**
     * Only FIXED items are undone; for a recording named run.zip, run.zip is renamed to
     * run.zip.deleted, that file is deleted, and run.zip.old is renamed back to run.zip.
     */
    private void undoFixRecordings(List<RecordingItem> recordingItems) {
        for (RecordingItem recordingItem : recordingItems) {
            if (recordingItem.getState() != RecordingState.FIXED) {
                continue;
            }
            File recordingFile = new File(recordingItem.getSimulationResult().getSrcRecording().toString());
            // The backup is expected next to the recording with ".old" added to its name; without
            // it nothing can be restored.
            File backupRecordingFile =
                    new File(recordingFile.getParentFile(), recordingFile.getName() + ".old");
            // Both files are checked before anything is touched, so a missing file leaves the
            // recording as it was and only sets an error status.
            if (!recordingFile.isFile()) {
                recordingItem.setStatus("Error: " + recordingFile.getName() + " not found");
                continue;
            }
            if (!backupRecordingFile.isFile()) {
                recordingItem.setStatus("Error: " + backupRecordingFile.getName() + " not found");
                continue;
            }
            File deletedRecordingFile =
                    new File(recordingFile.getParentFile(), recordingFile.getName() + ".deleted");
            boolean deleted;
            // A stale ".deleted" file from an earlier run is removed first, so that the rename to
            // that name is not blocked by an existing file.
            if (deletedRecordingFile.isFile()) {
                deleted = deletedRecordingFile.delete();
                if (!deleted) {
                    recordingItem.setStatus("Error: Failed to delete " + deletedRecordingFile.getName());
                    continue;
                }
            }
            // Rename recording.zip to recording.zip.deleted
            boolean renamed = recordingFile.renameTo(deletedRecordingFile);
            if (!renamed) {
                recordingItem.setStatus("Error: Failed to delete " + recordingFile.getName());
                continue;
            }
            // Delete recording.zip.deleted
            deleted = deletedRecordingFile.delete();
            if (!deleted) {
                recordingItem.setStatus("Error: Failed to delete " + deletedRecordingFile.getName());
                continue;
            }
            // If this rename fails, the recording name is free but the backup still exists under
            // its ".old" name.
            boolean fixed = backupRecordingFile.renameTo(recordingFile);
            if (!fixed) {
                recordingItem.setStatus("Error: Failed to rename backup file " + backupRecordingFile.getName());
                continue;
            }
            // Only a successful undo recomputes the state; on every error path the item keeps its
            // FIXED state and shows only the error text.
            recordingItem.setStatus("Undo fix successful");
            updateState(recordingItem);
        }
        tableDataChanged();
    }

    /**
     * Sets the item's state and, if the item has no status text yet, shows the state name as its
     * status; fix and undo messages therefore stay visible.
     */
    private void updateState(RecordingItem recordingItem) {
        SimulationResult result = recordingItem.getSimulationResult();
        File recordingFile = new File(result.getSrcRecording().toString());
        // The state stays UNKNOWN when the recording file is missing, when the odata directory
        // cannot be found, or when no extracted "new." odata file exists.
        RecordingState state = RecordingState.UNKNOWN;
        if (recordingFile.isFile()) {
            // Make sure recording is newer than extracted new odata files
            try {
                // The odata directory is looked up by the recording file's name and holds the
                // extracted files named "new." plus the report's file name.
                File recordingDir = analyzer.getOdataDir(recordingFile.getName());
                long maxLastModified = Long.MIN_VALUE;
                Set<String> expectedSignatures =
                        analyzer.getDiffsView().getExpectedSignatures();
                // The loop stops at the first report whose extracted "new." file exists and takes
                // that file's modification time.
                for (OdataReport odataReport : CollectionUtils.iterable(result.getOdataReports())) {
                    File newOdataFile =
                            new File(recordingDir, "new." + odataReport.getFileName());
                    if (!newOdataFile.isFile()) {
                        continue;
                    }
                    long lastModified = newOdataFile.lastModified();
                    if (maxLastModified < lastModified) {
                        maxLastModified = lastModified;
                    }
                    break;
                }
                // Long.MIN_VALUE marks that no extracted file was found, and in that case the
                // state stays UNKNOWN.
                if (maxLastModified > Long.MIN_VALUE) {
                    // A recording modified after the extracted file counts as FIXED; otherwise it
                    // is FIXABLE when every diff signature is expected and BROKEN when any is not.
                    if (recordingFile.lastModified() > maxLastModified) {
                        state = RecordingState.FIXED;
                    } else if (isRecordingFixable(result, expectedSignatures)) {
                        state = RecordingState.FIXABLE;
                    } else {
                        state = RecordingState.BROKEN;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        recordingItem.setState(state);
        // formatEnum turns the state into display text for the Status column.
        if (StringUtils.isEmpty(recordingItem.getStatus())) {
            recordingItem.setStatus(HtmlUtils.formatEnum(state));
        }
    }

    /**
     * Returns false at the first diff whose signature is not in expectedSignatures and true
     * otherwise, so a result with no reports or no diffs counts as fixable.
     */
    private boolean isRecordingFixable(SimulationResult result,
            Set<String> expectedSignatures) {
        for (OdataReport odataReport : CollectionUtils.iterable(result.getOdataReports())) {
            for (OdataDiff odataDiff : CollectionUtils.iterable(odataReport.getOdataDiffs())) {
                String signature = odataDiff.getSignature().toString();
                if (!expectedSignatures.contains(signature)) {
                    return false;
                }
            }
        }
        return true;
    }
}
