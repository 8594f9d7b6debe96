/*
 * Wraps a RecyclerView list of fonts. setupRecyclerView must run first, because it creates the
 * FontAdapter that every other public method forwards to. reloadFonts parses the bundled
 * font/font.json asset with Gson into Font objects and passes them to the adapter.
 */
package com.nornenix.bookread.font;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.NetworkUtil;

import java.util.List;

public class FontPanel {
  /** 在线字库 */
  private RecyclerView recyclerView;

  private FontAdapter adapter; // 字体
  private Context context;

  /**
   * Any read or parse failure is printed and becomes null, which reloadFonts hands straight to the
   * adapter.
   */
  private List<Font> loadFonts() {
    try {
      String json = new String(NetworkUtil.readAsset("font/font.json"));
      return new Gson()
          .fromJson(
              json,
              new TypeToken<List<Font>>
              () {
              }.getType());
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  }

  public FontPanel(Context context) {
    this.context = context;
  }

  /**
   * Only calls the adapter's pauseAll; no data is reloaded here.
   */
  public void refresh() {
    adapter.pauseAll();
  }

  public void setFonts(List<Font> fonts) {
    adapter.setData(fonts);
  }

  public void setSelectListener(FontAdapter.OnFontSelectedListener listener) {
    adapter.setListener(listener);
  }

  public void notifyChanged() {
    adapter.notifyDataSetChanged();
  }

  public void reloadFonts() {
    List<Font> fonts = loadFonts();
    adapter.setData(fonts);
  }

  public void setupRecyclerView(RecyclerView view) {
    recyclerView = view;
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    adapter = new FontAdapter();
    recyclerView.setAdapter(adapter);
  }
}
