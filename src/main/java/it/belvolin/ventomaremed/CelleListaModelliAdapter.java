/*
 * Supplies the rows of a ListView from an array of CelleListaModelli cells. getView inflates the
 * row layout only when there is no view to recycle, keeps the row's icon and text views in a
 * ModelloHolder stored as the view's tag, and then fills them from the cell at that position. The
 * context must be an Activity, because getView casts it to get the inflater.
 */
package it.belvolin.ventomaremed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Array adapter for model and legend rows: each cell's icon and its title, shown as written.
 */
public class CelleListaModelliAdapter extends ArrayAdapter
{
 
    Context context;
    int layoutResourceId;    
    /**
     * This is the same array handed to the superclass, and getView reads cells from it by list
     * position.
     */
    CelleListaModelli data[] = null;
   
    public CelleListaModelliAdapter(Context context, int layoutResourceId, CelleListaModelli[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ModelloHolder holder = null;
       
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new ModelloHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.icona);
            holder.title = (TextView)row.findViewById(R.id.testo);
           
            // Storing the holder as the tag lets a recycled row skip findViewById on later calls.
            row.setTag(holder);
        }
        else
        {
            holder = (ModelloHolder)row.getTag();
        }
       
        // The position is assumed to be within data, which holds because the superclass counts
        // rows from the same array.
        CelleListaModelli cella = data[position];
        holder.title.setText(cella.title);
        holder.imgIcon.setImageResource(cella.icon);
       
        return row;
    }
   
    static class ModelloHolder
    {
        ImageView imgIcon;
        TextView title;
    }
}
