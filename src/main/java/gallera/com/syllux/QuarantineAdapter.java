/*
 * Lists the names in qList using the shared song_list row layout, with the artist line left empty.
 * A tap on a row's option icon calls MainActivity's quarantine option handler and then stores the
 * row's position. The position is found by walking from the icon up to its row and the ListView.
 */
package gallera.com.syllux;

import android.content.Context;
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

public class QuarantineAdapter extends ArrayAdapter<String>
    implements OnClickListener {
  List<String> qList;
  Context cxt;
  LayoutInflater lInflater;

  static public class ViewHolder {
    public TextView qName, qArtistName;
    public ImageView qOption;
    public RelativeLayout qParent;
    int position;
  }

  public QuarantineAdapter(Context context, int resource,
      int textViewResourceId, List<String> objects) {
    super(context, resource, textViewResourceId, objects);
    this.cxt = context;
    // This is the same list given to ArrayAdapter, so positions index both.
    this.qList = objects;
  }

  public View getView(int position, View convertView,
      ViewGroup parent) {
    if (convertView == null) {
      lInflater = (LayoutInflater) cxt
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = lInflater.inflate(R.layout.song_list, null);
    }
    ViewHolder vHolder = new ViewHolder();
    vHolder.qName = (TextView) convertView
        .findViewById(R.id.itemname);
    vHolder.qOption = (ImageView) convertView
        .findViewById(R.id.musicicon);
    vHolder.qArtistName = (TextView) convertView
        .findViewById(R.id.artistname);
    vHolder.qParent = (RelativeLayout) convertView
        .findViewById(R.id.songslistlayout);
    vHolder.qName.setText(qList.get(position));
    // Quarantined rows show no artist, so text left over from a recycled row is cleared.
    vHolder.qArtistName.setText("");
    vHolder.qOption.setOnClickListener(this);
    // ArrayAdapter reuses the non-null convertView and fills the textViewResourceId view with the
    // item string.
    return super.getView(position, convertView, parent);
  }

  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  public void onClick(View v) {
    View parentRow = (View) v.getParent();

    // get listview
    ListView listView = (ListView) parentRow.getParent();
    // getPositionForView returns ListView.INVALID_POSITION if the row is not attached to this
    // ListView.
    final int qPos = listView.getPositionForView(parentRow);
    // Unlike the other adapters, qOptionClicked is called before the position is stored, so code
    // in it that reads the stored position sees the earlier value.
    MainActivity.qOptionClicked();
    MainActivity.songOptionPosition(qPos);

  }

}
