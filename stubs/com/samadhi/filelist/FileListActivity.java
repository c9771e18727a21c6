// Stand-in for an outside file chooser that no registry serves: a small working replacement. It
// lists the folders and files of external storage; a tap opens a folder, and a picked font file
// (.ttf or .otf) is appended as a line to the app's FontSelectActivity.fontExtraFile.
package com.samadhi.filelist;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talbevo.x_mygod_free.FontSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class FileListActivity extends ListActivity {
	private File[] files;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		files = folder.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		setTitle(folder.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = files[position];
		String name = file.getName().toLowerCase();
		if (file.isDirectory()) {
			show(file);
		} else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
			try {
				FileOutputStream os = openFileOutput(FontSelectActivity.fontExtraFile, MODE_APPEND);
				os.write((file.getAbsolutePath() + "\n").getBytes());
				os.close();
			} catch (Exception e) {
			}
			finish();
		}
	}
}
