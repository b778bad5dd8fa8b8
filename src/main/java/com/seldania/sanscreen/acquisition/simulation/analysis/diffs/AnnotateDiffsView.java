/*
 * Builds a Swing form for editing the annotation shared by one or more diff items, then applies
 * the edits. The constructor merges the items' current annotations into starting values for the
 * expected and publish boxes, the issue ID and the notes, and shows who last modified them.
 * showDialog displays the form in a modal option dialog. On Save, it writes the form values into
 * every annotation that differs and stamps each changed one with a new timestamp and the git user
 * name. It returns whether anything changed, so a caller can decide whether to persist or refresh.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.buildtools.git.GitUtils;
import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffAnnotation;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffAnnotations;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

class AnnotateDiffsView extends JPanel {
	private final List<DiffItem> diffItems;
	private final JCheckBox expectedCheckBox;
	private final JTextField issueIdText;
	private final JTextArea notesTextArea;
	private final JCheckBox publishCheckBox;

	/**
	 * Precondition: diffItems must hold at least one item, otherwise IllegalArgumentException is
	 * thrown; the list is kept by reference and read again in showDialog.
	 */
	AnnotateDiffsView(List<DiffItem> diffItems) {
		if (CollectionUtils.isEmpty(diffItems)) {
			throw new IllegalArgumentException("Empty");
		}
		this.diffItems = diffItems;

		boolean defaultExpected = false;
		String defaultIssueId = "";
		String defaultNotes = "";
		boolean defaultPublish = false;
		String lastModifiedTime = null;
		String lastModifiedUser = null;
		// Merging rules: a box starts checked if any item has it set, and the issue ID is the
		// first non-empty one in list order. The notes are the longest, so items with notes of 4
		// and 9 characters start with the 9-character text. The last-modified pair comes from the
		// greatest time string in compareTo order, among items that have both a time and a user.
		for (DiffItem diffItem : diffItems) {
			OdataDiffAnnotation annotation = diffItem.getAnnotation();
			if (annotation.isExpected()) {
				defaultExpected = true;
			}
			if (StringUtils.isEmpty(defaultIssueId) && StringUtils.isNotEmpty(annotation.getIssueId())) {
				defaultIssueId = annotation.getIssueId();
			}
			if (annotation.getNotes() != null && annotation.getNotes().length() > defaultNotes.length()) {
				defaultNotes = annotation.getNotes();
			}
			if (annotation.isPublish()) {
				defaultPublish = true;
			}
			if (annotation.getLastModifiedTime() != null && annotation.getLastModifiedUser() != null &&
					(lastModifiedTime == null || lastModifiedTime.compareTo(annotation.getLastModifiedTime()) < 0)) {
				lastModifiedTime = annotation.getLastModifiedTime();
				lastModifiedUser = annotation.getLastModifiedUser();
			}
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		checkBoxPanel.setAlignmentX(0);
		add(checkBoxPanel);

		expectedCheckBox = new JCheckBox("Expected");
		expectedCheckBox.setSelected(defaultExpected);
		checkBoxPanel.add(expectedCheckBox);

		publishCheckBox = new JCheckBox("Publish to git");
		publishCheckBox.setSelected(defaultPublish);
		// Unchecking publish asks for confirmation, and any answer other than Yes, including
		// closing the dialog, puts the check back; checking it asks nothing.
		publishCheckBox.addActionListener(event -> {
			if (!publishCheckBox.isSelected()) {
				int option = JOptionPane.showOptionDialog(this,
						"Unpublished annotations will be discarded when this application is closed.\n" +
								"Are you sure you want to disable publishing?",
						"Confirm Disable Publishing",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null, null, null);
				if (option != JOptionPane.YES_OPTION) {
					publishCheckBox.setSelected(true);
				}
			}
		});
		checkBoxPanel.add(Box.createVerticalStrut(5));
		checkBoxPanel.add(publishCheckBox);

		JPanel issueIdPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		issueIdPanel.setAlignmentX(0);
		add(Box.createVerticalStrut(5));
		add(issueIdPanel);

		issueIdPanel.add(new JLabel("Issue ID:"));
		issueIdPanel.add(Box.createHorizontalStrut(5));

		issueIdText = new JTextField(25);
		issueIdText.setText(defaultIssueId);
		issueIdPanel.add(issueIdText);

		JPanel notesPanel = new JPanel(new BorderLayout(5, 0));
		notesPanel.setAlignmentX(0);
		add(Box.createVerticalStrut(5));
		add(notesPanel);

		JLabel notesLabel = new JLabel("Notes:");
		notesLabel.setVerticalAlignment(JLabel.TOP);
		notesPanel.add(notesLabel, BorderLayout.WEST);

		notesTextArea = new JTextArea(3, 50);
		notesTextArea.setText(defaultNotes);
		notesTextArea.setLineWrap(true);
		notesTextArea.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane(notesTextArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		notesPanel.add(scrollPane, BorderLayout.CENTER);

		// The label appears only when at least one annotation had both a time and a user.
		if (lastModifiedTime != null) {
			JLabel lastModifiedLabel = new JLabel("Last modified by " + lastModifiedUser + " on " + lastModifiedTime + ".");
			lastModifiedLabel.setAlignmentX(0);
			add(Box.createVerticalStrut(5));
			add(lastModifiedLabel);
		}
	}

	/**
	 * The title names the single diff's description, or gives the count, as in "Annotate 3 Diffs".
	 */
	boolean showDialog(JComponent parent) {
		String title;
		if (diffItems.size() == 1) {
			title = "Annotate " + diffItems.get(0).getAnnotation().getDescription();
		} else {
			title = "Annotate " + diffItems.size() + " Diffs";
		}
		// With a custom options array the returned value is the chosen index: Save is 0, which
		// equals YES_OPTION, Cancel is 1, and closing the window gives CLOSED_OPTION, so only Save
		// goes on.
		int option = JOptionPane.showOptionDialog(parent, this,
				title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				null, new String[]{"Save", "Cancel"}, null);
		if (option != JOptionPane.YES_OPTION) {
			return false;
		}

		boolean modified = false;

		boolean expected = expectedCheckBox.isSelected();
		boolean publish = publishCheckBox.isSelected();
		// Issue ID and notes are trimmed before comparing, so whitespace-only input counts as
		// empty.
		String issueId = issueIdText.getText().trim();
		String notes = notesTextArea.getText().trim();

		for (DiffItem diffItem : diffItems) {
			OdataDiffAnnotation annotation = diffItem.getAnnotation();
			// An annotation counts as changed when either box, the notes, or a non-empty issue ID
			// differs; a blank issue ID alone never marks a change. A changed annotation receives
			// all four form values, so items that started with different notes all end with the
			// same text.
			if (expected != annotation.isExpected() ||
					publish != annotation.isPublish() ||
					(StringUtils.isNotEmpty(issueId) && !StringUtils.equals(issueId, annotation.getIssueId())) ||
					!StringUtils.equals(notes, annotation.getNotes())) {
				annotation.setExpected(expected);
				annotation.setPublish(publish);
				annotation.setIssueId(issueId);
				annotation.setNotes(notes);
				annotation.setLastModifiedTime(OdataDiffAnnotations.createTimestamp());
				annotation.setLastModifiedUser(GitUtils.getUserName());
				modified = true;
			}
		}
		return modified;
	}
}
