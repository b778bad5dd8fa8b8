/*
 * Runs a desktop Swing tool over simulation results found under one root directory. main checks
 * the directory, startApplication restores the saved window bounds and shows the frame, and start
 * queues setup on the event dispatch thread. setup builds a data source combo box and two tabs,
 * then scans each subdirectory for simulation_results.avro and selects the newest file. Each
 * selection loads the results that contain OData diffs into shared state, which the diffs and
 * recordings views read back through getters when told to refresh. Settings such as the diff tool
 * path and window bounds live in a properties file that is loaded once, cached and saved through a
 * temporary file.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;
import com.seldania.sanscreen.acquisition.simulation.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang3.StringUtils;

public class OdataDiffsAnalyzer extends JPanel {
	/**
	 * Keys in the properties file in the user's home directory; the window keys hold integers
	 * written on close and read at startup.
	 */
	private static final String DIFF_TOOL_PATH_KEY = "diff.tool.path";
	private static final String WINDOW_X_KEY = "window.x";
	private static final String WINDOW_Y_KEY = "window.y";
	private static final String WINDOW_WIDTH_KEY = "window.width";
	private static final String WINDOW_HEIGHT_KEY = "window.height";

	private final File simulationResultsDir;
	private final DiffsView diffsView;
	private final RecordingsView recordingsView;

	/**
	 * Loaded lazily by getProperties and then cached, so every reader and saveProperties share one
	 * instance.
	 */
	private Properties properties = null;
	/**
	 * Null until a results file loads successfully, and reset to null at the start of each new
	 * selection.
	 */
	private List<SimulationResult> simulationResults = null;

	/**
	 * Created in createTopPanel during setup, so methods that read it must run after setup.
	 */
	private JComboBox<FileItem> simulationResultFileComboBox = null;

	public OdataDiffsAnalyzer(File simulationResultsDir) throws IOException {
		this.simulationResultsDir = simulationResultsDir;

		this.diffsView = new DiffsView(this);
		this.recordingsView = new RecordingsView(this);
	}

	/**
	 * Returns null when nothing is selected, which is the case when no results file was found.
	 */
	File getSelectedSimulationResultsFile() {
		int selectedIndex = simulationResultFileComboBox.getSelectedIndex();
		if (selectedIndex == -1) {
			return null;
		}
		return simulationResultFileComboBox.getItemAt(selectedIndex).getSimulationResultsFile();
	}

	List<SimulationResult> getSimulationResults() {
		return simulationResults;
	}

	DiffsView getDiffsView() {
		return diffsView;
	}

	RecordingsView getRecordingsView() {
		return recordingsView;
	}

	/**
	 * Maps a recording zip name to its extracted directory beside the selected results file: for
	 * "run1.zip" it looks for a child directory named "run1" in the parent of the selected
	 * simulation_results.avro. The suffix check ignores case and the last four characters are cut
	 * either way, so "Run1.ZIP" gives "Run1".
	 */
	File getOdataDir(String recordingFileName) throws FileNotFoundException {
		if(!StringUtils.endsWithIgnoreCase(recordingFileName, ".zip")) {
			throw new FileNotFoundException("Invalid recording file name: " + recordingFileName);
		}
		String recordingDirName = recordingFileName.substring(0, recordingFileName.length() - 4);

		File simulationResultsFile = getSelectedSimulationResultsFile();
		if (simulationResultsFile == null) {
			throw new FileNotFoundException("No selected simulation results file");
		}
		File baseDir = simulationResultsFile.getParentFile();
		return FileUtils.getChildDirByName(baseDir, recordingDirName);
	}

	/**
	 * When no path is stored, the user is asked to pick one and the choice is saved at once; if
	 * the chooser is cancelled the result is null, so callers must handle null.
	 */
	String getDiffToolPath() throws IOException {
		Properties properties = getProperties();
		String diffToolPath = properties.getProperty(DIFF_TOOL_PATH_KEY);
		if (diffToolPath == null) {
			JFileChooser fc = new JFileChooser();
			int returnValue = fc.showDialog(this, "Select");
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File diffToolFile = fc.getSelectedFile();
				diffToolPath = diffToolFile.getAbsolutePath();
				properties.setProperty(DIFF_TOOL_PATH_KEY, diffToolPath);
				saveProperties(properties);
			}
		}
		return diffToolPath;
	}

	/**
	 * Prints the stack trace and shows only the exception message to the user.
	 */
	void showErrorDialog(Exception e, String title) {
		e.printStackTrace();
		showErrorDialog(e.getMessage(), title);
	}

	void showErrorDialog(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Looks exactly one level below rootDir: each direct subdirectory holding a file named
	 * simulation_results.avro contributes that file, and deeper nesting is not searched.
	 */
	private File[] findSimulationResultFiles(File rootDir) {
		List<File> simulationFiles = new ArrayList<>();
		for (File dir : FileUtils.listFiles(rootDir)) {
			if (dir.isDirectory()) {
				File file = new File(dir, "simulation_results.avro");
				if (file.isFile()) {
					simulationFiles.add(file);
				}
			}
		}

		if(simulationFiles.isEmpty()) {
			return FileUtils.EMPTY_FILE_ARRAY;
		}

		return simulationFiles.toArray(new File[simulationFiles.size()]);
	}

	private void updateSimulationResultFiles() {
		File[] simulationResultFiles = findSimulationResultFiles(simulationResultsDir);
		FileItem[] fileItems = new FileItem[simulationResultFiles.length];
		for (int i = 0; i < simulationResultFiles.length; i++) {
			File simulationResultsFile = simulationResultFiles[i];
			fileItems[i] = new FileItem(simulationResultsFile);
		}
		// Sorted by parent directory name (see FileItem), while the default selection below is the
		// newest file.
		Arrays.sort(fileItems);

		simulationResultFileComboBox.setModel(new DefaultComboBoxModel<>(fileItems));
		if (fileItems.length > 0) {
			int selectedIndex = 0;
			// Picks the most recently modified file, and the strict comparison keeps the earlier
			// entry on ties, so two files with equal times select the one that sorts first.
			// Setting the index fires the combo box action listener, which loads that file.
			for (int i = 1; i < fileItems.length; i++) {
				if (fileItems[i].getSimulationResultsFile().lastModified() >
						fileItems[selectedIndex].getSimulationResultsFile().lastModified()) {
					selectedIndex = i;
				}
			}
			simulationResultFileComboBox.setSelectedIndex(selectedIndex);
		}
	}

	private void simulationResultsFileSelected() {
		// Cleared first so that a missing file or a failed load leaves no results from the
		// previous selection; both views refresh in every case, reading whatever simulationResults
		// now holds.
		simulationResults = null;
		File simulationResultsFile = getSelectedSimulationResultsFile();
		if (FileUtils.isFile(simulationResultsFile)) {
			try {
				simulationResults = loadSimulationResults(simulationResultsFile);
			} catch (IOException e) {
				showErrorDialog(e, "Simulation Results Error");
			}
		}
		this.diffsView.updateDiffs();
		this.recordingsView.updateRecordings();
	}

	/**
	 * Keeps only results that contain an OData diff, each rebuilt as a new object through its
	 * builder; try-with-resources closes the reader even when iteration fails.
	 */
	private List<SimulationResult> loadSimulationResults(File simulationResultsFile) throws IOException {
		try (SimulationResultReader reader = new SimulationResultReader(simulationResultsFile)) {
			List<SimulationResult> simulationResults = new ArrayList<>(128);
			for (SimulationResult simulationResult : reader) {
				if (SimulationUtils.hasOdataDiff(simulationResult)) {
					simulationResults.add(SimulationResult.newBuilder(simulationResult).build());
				}
			}
			return simulationResults;
		}
	}

	/**
	 * Must run on the event dispatch thread, which start arranges. The tabs are built before the
	 * data source list is filled because selecting a file refreshes both views.
	 */
	private void setup() {
		assert SwingUtilities.isEventDispatchThread();

		setLayout(new BorderLayout());

		createTopPanel();

		JTabbedPane tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addTab("Diffs", diffsView.getComponent());
		tabbedPane.addTab("Recordings", recordingsView.getComponent());
		// Index 1 is the Recordings tab added just above.
		tabbedPane.setToolTipTextAt(1, "List of broken recordings");

		revalidate();

		updateSimulationResultFiles();
	}

	private void createTopPanel() {
		JPanel topPanel = new JPanel(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		JPanel dataSourcePanel = new JPanel(UiUtils.createFlowLayout());
		topPanel.add(dataSourcePanel, BorderLayout.CENTER);

		dataSourcePanel.add(new JLabel("Data Source:"));

		simulationResultFileComboBox = new JComboBox<>();
		simulationResultFileComboBox.addActionListener(e -> simulationResultsFileSelected());
		dataSourcePanel.add(simulationResultFileComboBox);

		JButton reloadButton = new JButton(UiUtils.loadIcon("reload.png"));
		reloadButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		reloadButton.setToolTipText("Reload data sources");
		reloadButton.addActionListener(e -> updateSimulationResultFiles());
		dataSourcePanel.add(reloadButton);

		JPanel configurePanel = new JPanel(UiUtils.createFlowLayout());
		topPanel.add(configurePanel, BorderLayout.EAST);

		JButton configureButton = new JButton("Configure");
		configureButton.addActionListener(e -> configureButtonActivated());
		configurePanel.add(configureButton);
	}

	/**
	 * The file is odata_diff_analyzer.properties in the user's home directory.
	 */
	private File getPropertiesFile() {
		return new File(FileUtils.joinPaths(System.getProperty("user.home"), "odata_diff_analyzer.properties"));
	}

	private Properties getProperties() throws IOException {
		if (properties == null) {
			properties = loadProperties();
		}
		return properties;
	}

	/**
	 * A missing file yields empty properties rather than an error; the file is read as UTF-8.
	 */
	private Properties loadProperties() throws IOException {
		Properties properties = new Properties();
		File propertiesFile = getPropertiesFile();
		if (FileUtils.isFile(propertiesFile)) {
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propertiesFile), StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
		}
		return properties;
	}

	/**
	 * Writes to a sibling file ending in .tmp and only then moves it over the real file with
	 * FileUtils.renameWithBackup, so a failed write leaves the existing file as it was. The
	 * finally block runs the temp-file deletion whether or not the write and rename succeeded.
	 */
	private void saveProperties(Properties properties) throws IOException {
		File propertiesFile = getPropertiesFile();
		File tmpPropertiesFile = new File(propertiesFile.getAbsoluteFile() + ".tmp");

		try {
			try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tmpPropertiesFile), StandardCharsets.UTF_8)) {
				properties.store(writer, getClass().getSimpleName() + " Properties");
			}
			FileUtils.renameWithBackup(tmpPropertiesFile, propertiesFile);
		} finally {
			FileUtils.deleteFileQuietly(tmpPropertiesFile);
		}
	}

	/**
	 * Edits the diff tool path in a modal dialog, where the browse button opens the chooser at the
	 * current path when that path names an existing file. Only Save (index 0, equal to YES_OPTION)
	 * stores the text field, even when it is empty.
	 */
	private void configureButtonActivated() {
		try {
			Properties properties = getProperties();

			JPanel configurePanel = new JPanel(UiUtils.createFlowLayout());

			configurePanel.add(new JLabel("Diff tool executable:"));

			JTextField diffToolPathText = new JTextField(50);
			diffToolPathText.setText(properties.getProperty(DIFF_TOOL_PATH_KEY));
			configurePanel.add(diffToolPathText);

			JButton browseButton = new JButton("...");
			browseButton.addActionListener(event -> {
				JFileChooser fc = new JFileChooser();
				String diffToolPath = diffToolPathText.getText();
				if (StringUtils.isNotEmpty(diffToolPath)) {
					File diffToolFile = new File(diffToolPath);
					if (diffToolFile.isFile()) {
						fc.setSelectedFile(diffToolFile);
					}
				}
				int returnValue = fc.showDialog(this, "Select");
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					File diffToolFile = fc.getSelectedFile();
					diffToolPathText.setText(diffToolFile.getAbsolutePath());
				}
			});
			configurePanel.add(browseButton);

			int option = JOptionPane.showOptionDialog(this, configurePanel,
					"Edit Configuration",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
					null, new String[]{"Save", "Cancel"}, null);
			if (option == JOptionPane.YES_OPTION) {
				properties.setProperty(DIFF_TOOL_PATH_KEY, diffToolPathText.getText());
				saveProperties(properties);
			}
		} catch (IOException e) {
			showErrorDialog(e, "Properties File Error");
		}
	}

	/**
	 * A combo box entry that is shown and sorted by the name of the directory holding its results
	 * file.
	 */
	private class FileItem implements Comparable<FileItem> {
		private final File simulationResultsFile;
		private final String displayValue;

		public FileItem(File simulationResultsFile) {
			this.simulationResultsFile = simulationResultsFile;
			this.displayValue = simulationResultsFile.getParentFile().getName();
		}

		public File getSimulationResultsFile() {
			return simulationResultsFile;
		}

		@Override
		public String toString() {
			return displayValue;
		}

		@Override
		public int compareTo(FileItem fileItem) {
			return displayValue.compareTo(fileItem.displayValue);
		}
	}

	/**
	 * If the system look and feel cannot be set, the stack trace is printed and the default stays
	 * in place.
	 */
	private static void initLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses defaultValue when the key is absent; a stored value that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private static int getIntProperty(Properties properties, String name, int defaultValue) {
		return Integer.parseInt(properties.getProperty(name, Integer.toString(defaultValue)));
	}

	public void start() {
		SwingUtilities.invokeLater(this::setup);
	}

	/**
	 * The frame is shown before start is called, so setup runs on the event dispatch thread after
	 * the frame is already visible.
	 */
	public static void startApplication(File simulationResultsDir) throws IOException {
		initLookAndFeel();
		OdataDiffsAnalyzer analyzer = new OdataDiffsAnalyzer(simulationResultsDir);

		JFrame frame = new JFrame("Odata Diffs Analyzer");

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// Runs before the EXIT_ON_CLOSE exit takes place, so the current bounds reach the
				// file; a failed save is only printed.
				Window window = event.getWindow();
				try {
					Properties properties = analyzer.getProperties();
					properties.setProperty(WINDOW_X_KEY, Integer.toString(window.getX()));
					properties.setProperty(WINDOW_Y_KEY, Integer.toString(window.getY()));
					properties.setProperty(WINDOW_WIDTH_KEY, Integer.toString(window.getWidth()));
					properties.setProperty(WINDOW_HEIGHT_KEY, Integer.toString(window.getHeight()));
					analyzer.saveProperties(properties);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		frame.getContentPane().add(analyzer, BorderLayout.CENTER);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Properties properties;
		try {
			properties = analyzer.getProperties();
		} catch (IOException e) {
			e.printStackTrace();
			properties = new Properties();
		}
		// Saved bounds are clamped to the screen: negative positions become 0, the size is capped
		// at the screen size, and the window is moved back if it would overflow. On a 1920-wide
		// screen, x 1500 with width 750 reaches 2250, so x becomes 1920 - 750 = 1170. Defaults are
		// 0, 0 and 750 by 600.
		int x = Math.max(0, getIntProperty(properties, WINDOW_X_KEY, 0));
		int y = Math.max(0, getIntProperty(properties, WINDOW_Y_KEY, 0));
		int width = getIntProperty(properties, WINDOW_WIDTH_KEY, 750);
		int height = getIntProperty(properties, WINDOW_HEIGHT_KEY, 600);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		width = Math.min(width, screenSize.width);
		height = Math.min(height, screenSize.height);
		if (x + width > screenSize.width) {
			x = screenSize.width - width;
		}
		if (y + height > screenSize.height) {
			y = screenSize.height - height;
		}
		frame.setBounds(x, y, width, height);
		frame.setVisible(true);

		analyzer.start();
	}

	/**
	 * Exits with status 1 when no argument is given, and with status 2 when FileUtils.existingDir
	 * returns null for the argument.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.out.println("Simulation Results Directory not specified");
			System.exit(1);
		}
		File simulationResultsDir = FileUtils.existingDir(args[0]);
		if (simulationResultsDir == null) {
			System.out.println("Invalid simulation results directory: " + args[0]);
			System.exit(2);
		}
		startApplication(simulationResultsDir);
	}
}
