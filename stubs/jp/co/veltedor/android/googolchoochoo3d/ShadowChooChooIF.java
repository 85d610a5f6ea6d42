/*
 * Answers ChooChooIF's native calls under Robolectric from static fields: the grid size, a TreeMap
 * of cells keyed "level,col,row", the copy buffer, the train flags, the edit selection and the
 * camera values. reset() puts all of these back, once when the class loads and again through
 * @Resetter. Each layout edit that finds its cell first pushes a deep copy of the whole cell map
 * onto sUndoList through beginEdit, and choochooUndo pops one copy back, so every accepted edit is
 * one undo step; new, open and dispose empty that list. Start, back and stop take effect only
 * while the controller flag is on and some cell holds a train. Camera setters only store their
 * values, and choochooInitCamera zeroes them whatever view type it is given.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * STAND-IN for the native 3D engine (libchoochoo, libchoochooif) behind ChooChooIF's native
 * methods, which these machines lack. A Robolectric shadow, registered through shadows= in
 * src/test/resources/robolectric.properties; only the Robolectric host loads it. It keeps a plain
 * model of one layout in memory, computes every answer from its inputs and draws nothing.
 */
@Implements(ChooChooIF.class)
public class ShadowChooChooIF {

	private static final String TAG = "ShadowChooChooIF";
	private static final String FILE_HEADER = "CHOOCHOO 1";
	private static final String[] ITEM_FOLDERS = { "Structure", "Track", "Train" };
	private static final int MAX_ELEVATED_LEVEL = 4;

	/** One cell of the layout: at most one track-type item and one train. */
	static class Cell {
		String track;
		int rot;
		boolean flipH;
		boolean flipV;
		int depth;
		int bridge;
		String train;

		Cell copy() {
			Cell cell = new Cell();
			cell.track = track;
			cell.rot = rot;
			cell.flipH = flipH;
			cell.flipV = flipV;
			cell.depth = depth;
			cell.bridge = bridge;
			cell.train = train;
			return cell;
		}
	}

	static String sResourceFolderPath;
	static String sTempFolderPath;
	static Map<String, List<String>> sItemPaths;
	static int sCols;
	static int sRows;
	static Map<String, Cell> sCells;
	static ArrayDeque<Map<String, Cell>> sUndoList;
	static Cell sCopyCell;
	static String sDocumentFilePath;
	static boolean sModified;
	static boolean sTrainRunning;
	static boolean sTrainBackward;
	static boolean sTrainControler;
	static float sTrainSpeedMax;
	static int sRenderMode;
	static int sViewType;
	static int sEditLevel;
	static int sEditCol;
	static int sEditRow;
	static float[] sEditSelectColor;
	static int sViewWidth;
	static int sViewHeight;
	static float sRenderXrot;
	static float sRenderYrot;
	static float sCameraRotateH;
	static float sCameraRotateV;
	static float sZoomScale;
	static float sEditCameraEyeX;
	static float sEditCameraEyeY;
	static boolean[] sKeyDown;

	static {
		reset();
	}

	@Resetter
	public static void reset() {
		sResourceFolderPath = null;
		sTempFolderPath = null;
		sItemPaths = new LinkedHashMap<String, List<String>>();
		sCols = 0;
		sRows = 0;
		sCells = new TreeMap<String, Cell>();
		sUndoList = new ArrayDeque<Map<String, Cell>>();
		sCopyCell = null;
		sDocumentFilePath = "";
		sModified = false;
		sTrainRunning = false;
		sTrainBackward = false;
		sTrainControler = true;
		sTrainSpeedMax = 0.5f;
		sRenderMode = ChooChooIF.eRenderMode_play;
		sViewType = ChooChooIF.e3DViewType_default;
		sEditLevel = 0;
		sEditCol = -1;
		sEditRow = -1;
		sEditSelectColor = null;
		sViewWidth = 0;
		sViewHeight = 0;
		sRenderXrot = 0;
		sRenderYrot = 0;
		sCameraRotateH = 0;
		sCameraRotateV = 0;
		sZoomScale = 1;
		sEditCameraEyeX = 0;
		sEditCameraEyeY = 0;
		sKeyDown = new boolean[6];
	}

	//---------------------------------------------------------------------------------------
	// Folders and items
	//---------------------------------------------------------------------------------------
	@Implementation
	protected static void choochooSetAppResourceFolderPath(String path) {
		sResourceFolderPath = path;
	}

	@Implementation
	protected static void choochooSetAppTempFolderPath(String path) {
		sTempFolderPath = path;
	}

	@Implementation
	protected static int choochooExtractZip(String zip_file_path, String extrack_to_object_path) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip_file_path))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File out = new File(extrack_to_object_path, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Items are the files beside their PNG icons in the Structure, Track and Train folders. */
	@Implementation
	protected static void choochooInitC3DItemObjectFullPath() {
		sItemPaths.clear();
		for (String folder : ITEM_FOLDERS) {
			List<String> paths = new ArrayList<String>();
			File[] files = new File(sResourceFolderPath, folder).listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (file.isFile() && !file.getName().endsWith(".png")) {
						paths.add(file.getAbsolutePath());
					}
				}
			}
			sItemPaths.put(folder, paths);
		}
	}

	@Implementation
	protected static String[] choochooGetC3DItemObjectFullPathList(String dir_name) {
		List<String> paths = sItemPaths.get(dir_name);
		return (paths == null) ? null : paths.toArray(new String[0]);
	}

	@Implementation
	protected static byte[] choochooGet3DItemObjectIconPngData(String objectPath) {
		for (List<String> paths : sItemPaths.values()) {
			for (String path : paths) {
				File file = new File(path);
				if (file.getName().equals(objectPath)) {
					String name = file.getName();
					File icon = new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".png");
					try {
						return Files.readAllBytes(icon.toPath());
					} catch (IOException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	@Implementation
	protected static boolean choochooIsCTrackTypeItem(String pathFileName) {
		String folder = new File(pathFileName).getParentFile().getName();
		return folder.equals("Track") || folder.equals("Structure");
	}

	@Implementation
	protected static boolean choochooIsCTrainTypeItem(String pathFileName) {
		return new File(pathFileName).getParentFile().getName().equals("Train");
	}

	//---------------------------------------------------------------------------------------
	// The document
	//---------------------------------------------------------------------------------------
	@Implementation
	protected static boolean choochooNewFile(int col, int row) {
		if (col <= 0 || row <= 0) {
			return false;
		}
		setDocument(col, row, new TreeMap<String, Cell>(), "");
		return true;
	}

	/**
	 * The stand-in's own text format: a header, "size cols rows", then one line per track
	 * ("track level col row item rot flipH flipV depth bridge") and per train ("train level col
	 * row item"). Items inside the resource folder are written relative to it.
	 */
	@Implementation
	protected static boolean choochooSaveFile(String document_file_path) {
		try (PrintWriter out = new PrintWriter(document_file_path, "UTF-8")) {
			out.println(FILE_HEADER);
			out.println("size " + sCols + " " + sRows);
			for (Map.Entry<String, Cell> entry : sCells.entrySet()) {
				Cell cell = entry.getValue();
				String at = entry.getKey().replace(',', ' ');
				if (cell.track != null) {
					out.println("track " + at + " " + relativeItemPath(cell.track) + " " + cell.rot + " "
							+ (cell.flipH ? 1 : 0) + " " + (cell.flipV ? 1 : 0) + " " + cell.depth + " " + cell.bridge);
				}
				if (cell.train != null) {
					out.println("train " + at + " " + relativeItemPath(cell.train));
				}
			}
			if (out.checkError()) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		sDocumentFilePath = document_file_path;
		sModified = false;
		return true;
	}

	@Implementation
	protected static boolean choochooOpenFile(String document_file_path) {
		try {
			List<String> lines = Files.readAllLines(new File(document_file_path).toPath());
			String[] size = lines.get(1).split(" ");
			if (!lines.get(0).equals(FILE_HEADER) || !size[0].equals("size")) {
				return false;
			}
			int cols = Integer.parseInt(size[1]);
			int rows = Integer.parseInt(size[2]);
			Map<String, Cell> cells = new TreeMap<String, Cell>();
			for (String line : lines.subList(2, lines.size())) {
				String[] field = line.split(" ");
				int level = Integer.parseInt(field[1]);
				int col = Integer.parseInt(field[2]);
				int row = Integer.parseInt(field[3]);
				if (!isInside(level, col, row, cols, rows)) {
					return false;
				}
				String key = key(level, col, row);
				Cell cell = cells.containsKey(key) ? cells.get(key) : new Cell();
				if (field[0].equals("track") && field.length == 10) {
					cell.track = absoluteItemPath(field[4]);
					cell.rot = Integer.parseInt(field[5]);
					cell.flipH = field[6].equals("1");
					cell.flipV = field[7].equals("1");
					cell.depth = Integer.parseInt(field[8]);
					cell.bridge = Integer.parseInt(field[9]);
				} else if (field[0].equals("train") && field.length == 5 && cell.track != null) {
					cell.train = absoluteItemPath(field[4]);
				} else {
					return false;
				}
				cells.put(key, cell);
			}
			setDocument(cols, rows, cells, document_file_path);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	@Implementation
	protected static String choochooGetDocumentFilePath() {
		return sDocumentFilePath;
	}

	@Implementation
	protected static boolean choochooIsModified() {
		return sModified;
	}

	@Implementation
	protected static void choochooDisposeDocument() {
		setDocument(0, 0, new TreeMap<String, Cell>(), "");
	}

	private static void setDocument(int cols, int rows, Map<String, Cell> cells, String path) {
		sCols = cols;
		sRows = rows;
		sCells = cells;
		sUndoList.clear();
		sDocumentFilePath = path;
		sModified = false;
		sTrainRunning = false;
	}

	private static String relativeItemPath(String path) {
		String prefix = sResourceFolderPath + File.separator;
		return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
	}

	private static String absoluteItemPath(String path) {
		return new File(path).isAbsolute() ? path : new File(sResourceFolderPath, path).getAbsolutePath();
	}

	//---------------------------------------------------------------------------------------
	// Cells
	//---------------------------------------------------------------------------------------
	private static String key(int level, int col, int row) {
		return level + "," + col + "," + row;
	}

	private static boolean isInside(int level, int col, int row, int cols, int rows) {
		return 0 <= level && level <= MAX_ELEVATED_LEVEL && 0 <= col && col < cols && 0 <= row && row < rows;
	}

	/** The cell's track, or null when the cell holds none. */
	private static Cell trackCell(int level, int col, int row) {
		Cell cell = sCells.get(key(level, col, row));
		return (cell != null && cell.track != null) ? cell : null;
	}

	/** Keeps the layout as it was for Undo; called once an edit is known to apply. */
	private static void beginEdit() {
		Map<String, Cell> copy = new TreeMap<String, Cell>();
		for (Map.Entry<String, Cell> entry : sCells.entrySet()) {
			copy.put(entry.getKey(), entry.getValue().copy());
		}
		sUndoList.push(copy);
		sModified = true;
	}

	private static boolean putTrack(Cell from, int level, int col, int row) {
		if (!isInside(level, col, row, sCols, sRows) || trackCell(level, col, row) != null) {
			return false;
		}
		beginEdit();
		Cell cell = from.copy();
		cell.train = null;
		sCells.put(key(level, col, row), cell);
		return true;
	}

	@Implementation
	protected static boolean choochooPutTrackItem(String _filePath, int _level, int _col, int _row) {
		if (!choochooIsCTrackTypeItem(_filePath)) {
			return false;
		}
		Cell cell = new Cell();
		cell.track = _filePath;
		cell.depth = _level;
		return putTrack(cell, _level, _col, _row);
	}

	@Implementation
	protected static boolean choochooDeleteTrackItem(int _level, int _col, int _row) {
		if (editTrackCell(_level, _col, _row) == null) {
			return false;
		}
		sCells.remove(key(_level, _col, _row));
		sTrainRunning = sTrainRunning && choochooHasTrain();
		return true;
	}

	@Implementation
	protected static boolean choochooPutTrainItem(String _filePath, int _level, int _col, int _row) {
		Cell cell = trackCell(_level, _col, _row);
		if (!choochooIsCTrainTypeItem(_filePath) || cell == null || cell.train != null) {
			return false;
		}
		beginEdit();
		cell.train = _filePath;
		return true;
	}

	@Implementation
	protected static boolean choochooDeleteTrainItem(int _level, int _col, int _row) {
		Cell cell = trackCell(_level, _col, _row);
		if (cell == null || cell.train == null) {
			return false;
		}
		beginEdit();
		cell.train = null;
		sTrainRunning = sTrainRunning && choochooHasTrain();
		return true;
	}

	/** The cell's track, once kept for Undo; null when the cell holds none. */
	private static Cell editTrackCell(int level, int col, int row) {
		Cell cell = trackCell(level, col, row);
		if (cell != null) {
			beginEdit();
		}
		return cell;
	}

	@Implementation
	protected static boolean choochooRotateTrackItem(int level, int col, int row, int cell_item_rot) {
		Cell cell = editTrackCell(level, col, row);
		if (cell != null) {
			cell.rot = ((cell.rot + cell_item_rot) % 360 + 360) % 360;
		}
		return cell != null;
	}

	@Implementation
	protected static boolean choochooFlipHorizontalTrackItem(int level, int col, int row) {
		Cell cell = editTrackCell(level, col, row);
		if (cell != null) {
			cell.flipH = !cell.flipH;
		}
		return cell != null;
	}

	@Implementation
	protected static boolean choochooFlipVerticalTrackItem(int level, int col, int row) {
		Cell cell = editTrackCell(level, col, row);
		if (cell != null) {
			cell.flipV = !cell.flipV;
		}
		return cell != null;
	}

	@Implementation
	protected static boolean choochooCopyTrackItem(int level, int col, int row) {
		Cell cell = trackCell(level, col, row);
		if (cell == null) {
			return false;
		}
		sCopyCell = cell.copy();
		return true;
	}

	@Implementation
	protected static boolean choochooPasteTrackItem(int level, int col, int row) {
		if (sCopyCell == null) {
			return false;
		}
		Cell cell = sCopyCell.copy();
		cell.depth = level;
		cell.bridge = 0;
		return putTrack(cell, level, col, row);
	}

	@Implementation
	protected static void choochooClearCopyTrackItem() {
		sCopyCell = null;
	}

	@Implementation
	protected static boolean choochooIsExistCopyTrackItem() {
		return sCopyCell != null;
	}

	@Implementation
	protected static boolean choochooFindTrackCell(int level, int col, int row) {
		return trackCell(level, col, row) != null;
	}

	@Implementation
	protected static boolean choochooIsTrackHasTrain(int level, int col, int row) {
		Cell cell = trackCell(level, col, row);
		return cell != null && cell.train != null;
	}

	/** An elevated track reaches down 1 to level levels; it is placed reaching the ground. */
	@Implementation
	protected static boolean choochooSetElevatedTrackDepth(int level, int col, int row, int depth) {
		Cell cell = (depth < 1 || depth > level) ? null : editTrackCell(level, col, row);
		if (cell != null) {
			cell.depth = depth;
		}
		return cell != null;
	}

	@Implementation
	protected static int choochooGetElevatedTrackDepth(int level, int col, int row) {
		Cell cell = trackCell(level, col, row);
		return (cell == null) ? 0 : cell.depth;
	}

	@Implementation
	protected static int choochooGetElevatedTrackBridgeStandEnum(int level, int col, int row) {
		Cell cell = trackCell(level, col, row);
		return (cell == null) ? 0 : cell.bridge;
	}

	@Implementation
	protected static boolean choochooSetElevatedTrackBridgeStandEnum(int level, int col, int row, int inControlType) {
		Cell cell = (level == 0) ? null : editTrackCell(level, col, row);
		if (cell != null) {
			cell.bridge = inControlType;
		}
		return cell != null;
	}

	@Implementation
	protected static boolean choochooRemoveElevatedTrackBridgeStandEnum(int level, int col, int row) {
		return choochooSetElevatedTrackBridgeStandEnum(level, col, row, 0);
	}

	@Implementation
	protected static boolean choochooIsAcceptableDragItem(String pathFileName, int level, int col, int row) {
		if (!isInside(level, col, row, sCols, sRows)) {
			return false;
		}
		Cell cell = trackCell(level, col, row);
		if (choochooIsCTrackTypeItem(pathFileName)) {
			return cell == null;
		}
		return choochooIsCTrainTypeItem(pathFileName) && cell != null && cell.train == null;
	}

	@Implementation
	protected static boolean choochooCanUndo() {
		return !sUndoList.isEmpty();
	}

	@Implementation
	protected static void choochooUndo() {
		if (!sUndoList.isEmpty()) {
			sCells = sUndoList.pop();
			sModified = true;
			sTrainRunning = sTrainRunning && choochooHasTrain();
		}
	}

	//---------------------------------------------------------------------------------------
	// The train
	//---------------------------------------------------------------------------------------
	@Implementation
	protected static boolean choochooHasTrain() {
		for (Cell cell : sCells.values()) {
			if (cell.train != null) {
				return true;
			}
		}
		return false;
	}

	/** The train runs only while the train controller runs: from the start and in play mode. */
	private static boolean runTrain(boolean running, boolean backward) {
		if (!sTrainControler || !choochooHasTrain()) {
			return false;
		}
		sTrainRunning = running;
		sTrainBackward = backward;
		return true;
	}

	@Implementation
	protected static boolean choochooTrainStart() {
		return runTrain(true, false);
	}

	@Implementation
	protected static boolean choochooTrainBack() {
		return runTrain(true, true);
	}

	@Implementation
	protected static boolean choochooTrainStop() {
		return runTrain(false, sTrainBackward);
	}

	@Implementation
	protected static boolean choochooTrainIsRunning() {
		return sTrainRunning;
	}

	@Implementation
	protected static boolean choochooTrainIsStepBackward() {
		return sTrainBackward;
	}

	@Implementation
	protected static boolean choochooTrainSetSpeedMax(float speed_max) {
		if (speed_max < 0 || speed_max > 1) {
			return false;
		}
		sTrainSpeedMax = speed_max;
		return true;
	}

	@Implementation
	protected static float choochooTrainGetSpeedMax() {
		return sTrainSpeedMax;
	}

	/** 180 degrees (left) at rest, down to 0 (right) at full speed. */
	@Implementation
	protected static float choochooTrainGetSpeedHandAngle() {
		return 180f - (sTrainRunning ? sTrainSpeedMax : 0f) * 180f;
	}

	@Implementation
	protected static void choochooCTrainControlerStart() {
		sTrainControler = true;
	}

	@Implementation
	protected static void choochooCTrainControlerStop() {
		sTrainControler = false;
		sTrainRunning = false;
	}

	//---------------------------------------------------------------------------------------
	// View and edit state
	//---------------------------------------------------------------------------------------
	@Implementation
	protected static void choochooSetRenderMode(int render_mode) {
		sRenderMode = render_mode;
	}

	@Implementation
	protected static int choochooGetRenderMode() {
		return sRenderMode;
	}

	@Implementation
	protected static void choochooSet3DViewType(int view_type) {
		sViewType = view_type;
	}

	@Implementation
	protected static int choochooGet3DViewType() {
		return sViewType;
	}

	@Implementation
	protected static void choochooSetEditElevatedLevel(int level) {
		sEditLevel = Math.max(0, Math.min(MAX_ELEVATED_LEVEL, level));
	}

	@Implementation
	protected static int choochooGetEditElevatedLevel() {
		return sEditLevel;
	}

	@Implementation
	protected static void choochooSetEditColRow(int ex_col, int ex_row) {
		sEditCol = ex_col;
		sEditRow = ex_row;
	}

	@Implementation
	protected static int choochooGetEditCol() {
		return sEditCol;
	}

	@Implementation
	protected static int choochooGetEditRow() {
		return sEditRow;
	}

	@Implementation
	protected static void choochooSetEditSelectColor(float r, float g, float b, float a) {
		sEditSelectColor = new float[] { r, g, b, a };
	}

	@Implementation
	protected static void choochooResetEditSelectColor() {
		sEditSelectColor = null;
	}

	@Implementation
	protected static void choochooInitPerspective(int w, int h) {
		sViewWidth = w;
		sViewHeight = h;
	}

	/** Nothing holds a frame back, so every frame applies the pending camera changes. */
	@Implementation
	protected static boolean choochooUpdateFrame() {
		return false;
	}

	/** Draws nothing: there is no renderer here. */
	@Implementation
	protected static void choochooDrawFrame() {
	}

	/**
	 * The view shows the layout top-down in square cells, as large as fit the viewport, centred.
	 * Returns the cell index under the point, or -1 off the layout or before any viewport.
	 */
	private static int pointCell(float point, int viewLength, int count) {
		if (sViewWidth <= 0 || sViewHeight <= 0 || sCols <= 0 || sRows <= 0) {
			return -1;
		}
		float cellSize = Math.min((float)sViewWidth / sCols, (float)sViewHeight / sRows);
		float origin = (viewLength - cellSize * count) / 2f;
		int index = (int)Math.floor((point - origin) / cellSize);
		return (index < 0 || index >= count) ? -1 : index;
	}

	@Implementation
	protected static int choochooGetEditPointCol(float x) {
		return pointCell(x, sViewWidth, sCols);
	}

	@Implementation
	protected static int choochooGetEditPointRow(float y) {
		return pointCell(y, sViewHeight, sRows);
	}

	@Implementation
	protected static void choochooSetKeyDownBool(boolean up, boolean down, boolean left, boolean right, boolean stepleft, boolean stepright) {
		sKeyDown = new boolean[] { up, down, left, right, stepleft, stepright };
	}

	@Implementation
	protected static float choochooGetRenderXrot() {
		return sRenderXrot;
	}

	@Implementation
	protected static void choochooSetRenderXrot(float rot) {
		sRenderXrot = rot;
	}

	@Implementation
	protected static float choochooGetRenderYrot() {
		return sRenderYrot;
	}

	@Implementation
	protected static void choochooSetRenderYrot(float rot) {
		sRenderYrot = rot;
	}

	@Implementation
	protected static float choochooGetCameraRotateH() {
		return sCameraRotateH;
	}

	@Implementation
	protected static void choochooSetCameraRotateH(float degree) {
		sCameraRotateH = degree;
	}

	@Implementation
	protected static float choochooGetCameraRotateV() {
		return sCameraRotateV;
	}

	@Implementation
	protected static void choochooSetCameraRotateV(float degree) {
		sCameraRotateV = degree;
	}

	@Implementation
	protected static float choochooGetZoomScale() {
		return sZoomScale;
	}

	@Implementation
	protected static void choochooSetZoomScale(float scale) {
		sZoomScale = scale;
	}

	@Implementation
	protected static void choochooMoveEditCameraEye(float dx, float dy) {
		sEditCameraEyeX += dx;
		sEditCameraEyeY += dy;
	}

	/** Puts the camera back to the starting place of the view type. */
	@Implementation
	protected static void choochooInitCamera(int view_type) {
		sRenderXrot = 0;
		sRenderYrot = 0;
		sCameraRotateH = 0;
		sCameraRotateV = 0;
		sZoomScale = 1;
		sEditCameraEyeX = 0;
		sEditCameraEyeY = 0;
	}
}
