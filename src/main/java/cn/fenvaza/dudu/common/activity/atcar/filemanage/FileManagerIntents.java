/*
 * String constants naming intent actions for picking a file or a directory, plus extra keys
 * carrying a title and a button text.
 */
package cn.fenvaza.dudu.common.activity.atcar.filemanage;

public final class FileManagerIntents {

	public static final String ACTION_PICK_FILE = "org.openintents.action.PICK_FILE";

	public static final String ACTION_PICK_DIRECTORY = "org.openintents.action.PICK_DIRECTORY";

	public static final String EXTRA_TITLE = "org.openintents.extra.TITLE";
	public static final String EXTRA_BUTTON_TEXT = "org.openintents.extra.BUTTON_TEXT";
}
