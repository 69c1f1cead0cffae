/*
 * Fills favourite rows from favoriteList using the shared song_list layout and hides the artist
 * line. A tap on a row's option icon becomes two static calls to MainActivity: first the row
 * position, then the favourites option handler. The icon carries no position, so onClick recovers
 * it by walking from the icon to its row and then to the ListView.
 */
package gallera.com.syllux;

import android.content.Context;
import android.graphics.Color;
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

public class FavoriteAdapter extends ArrayAdapter<String> implements
    OnClickListener {
  /**
   * This is the same list object given to ArrayAdapter, so a position from getView or the ListView
   * indexes both.
   */
  List<String> favoriteList;
  List<String> songArtist;
  Context context;
  LayoutInflater inflater;

  public FavoriteAdapter(Context context, int resource,
      int textViewResourceId, List<String> objects,
      List<String> objects2) {
    super(context, resource, textViewResourceId, objects);
    this.context = context;
    favoriteList = objects;
    songArtist = objects2;
  }

  static public class ViewHolder {
    public TextView songsName, ArtistName;
    public ImageView optionButton;
    RelativeLayout songListLayout;
    int position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    // A row is inflated only when none is being recycled; a reused row keeps its old text and
    // listener until the lines below overwrite them.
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
    // The artist text is blanked and made transparent, so favourite rows show only the name.
    viewHolder.ArtistName.setTextColor(Color.TRANSPARENT);
    viewHolder.ArtistName.setText("");
    viewHolder.songsName.setText(favoriteList.get(position));
    viewHolder.optionButton.setOnClickListener(this);
    // When convertView is non-null, ArrayAdapter reuses it and sets the text view with
    // textViewResourceId to the item's string, so the returned row is the one configured above.
    return super.getView(position, convertView, parent);
  }

  @Override
  public void setNotifyOnChange(boolean notifyOnChange) {
    super.setNotifyOnChange(notifyOnChange);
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

    // The position is stored before the option handler runs, so the handler acts on this row.
    MainActivity.songOptionPosition(position);
    MainActivity.songFavOptionClick();

  }

}
