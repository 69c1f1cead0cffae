/*
 * Fills the song list rows from songList, with artists taken from songArtist. A tap on a row's
 * option icon reports the row's position to MainActivity and then calls the song option handler.
 * The position is recovered from the view tree because the icon carries none. Rows use the same
 * song_list layout and position lookup as the other adapters.
 */
package gallera.com.syllux;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class MusicAdapter extends ArrayAdapter<String> implements
    OnClickListener {
  /**
   * songList is the list given to ArrayAdapter and sets the row count; songArtist is read by the
   * same position and may be shorter.
   */
  List<String> songList, songArtist;
  Context context;
  LayoutInflater inflater;

  static public class ViewHolder {
    public TextView songsName, ArtistName;
    public ImageView optionButton;
    RelativeLayout songListLayout;
    int position;
  }

  public MusicAdapter(Context context, int resource,
      int textViewResourceId, List<String> objects,
      List<String> objects2) {
    super(context, resource, textViewResourceId, objects);
    this.context = context;
    songList = objects;
    songArtist = objects2;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    // A row is inflated only when none is recycled; a reused row has its name, artist and listener
    // overwritten below.
    if (convertView == null) {
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.song_list, null);
    }
    ViewHolder viewHolder = new ViewHolder();
    viewHolder.songsName = (TextView) convertView
        .findViewById(R.id.itemname);
    viewHolder.optionButton = (ImageView) convertView
        .findViewById(R.id.musicicon);
    viewHolder.songListLayout = (RelativeLayout) convertView
        .findViewById(R.id.songslistlayout);
    viewHolder.ArtistName = (TextView) convertView
        .findViewById(R.id.artistname);

    Typeface lightFont = Typeface.createFromAsset(
        context.getAssets(), "fonts/Roboto-Light.ttf");
    viewHolder.ArtistName.setTypeface(lightFont);
    viewHolder.songsName.setText(songList.get(position));
    // With 5 songs and 3 artists, positions 3 and 4 show "<Unknown>" instead of going past the end
    // of songArtist.
    if (position < songArtist.size())
      viewHolder.ArtistName.setText(songArtist.get(position));
    else
      viewHolder.ArtistName.setText("<Unknown>");

    viewHolder.optionButton.setOnClickListener(this);
    // ArrayAdapter reuses the non-null convertView and fills its textViewResourceId view with the
    // item string, so the configured row is returned.
    return super.getView(position, convertView, parent);
  }

  @Override
  public void setNotifyOnChange(boolean notifyOnChange) {
    super.setNotifyOnChange(true);
  }

  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {

    // because the clicked ImageView didn't pass its position
    // so we need to get the parent, which is the relativeLayout
    View parentRow = (View) v.getParent();

    // get the ListView that holds parent
    ListView listView = (ListView) parentRow.getParent();

    // the ListView resolves the row's position
    final int position = listView.getPositionForView(parentRow);

    // The position must be set before songOptionClick so that the handler reads this row.
    MainActivity.songOptionPosition(position);

    MainActivity.songOptionClick();

  }

}
