/*
 * Binds an array of CelleListaModelli to list rows, showing each item's icon and, as text, the
 * string resource whose name is built from the item title. Rows are inflated once and then reused
 * with a holder kept in the view tag, so findViewById runs only for newly inflated rows.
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

public class CelleImpostazioniAdapter extends ArrayAdapter
{
 
    Context context;
    int layoutResourceId;    
    CelleListaModelli data[] = null;
   
    public CelleImpostazioniAdapter(Context context, int layoutResourceId, CelleListaModelli[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ImpostazioniHolder holder = null;
       
        // A null convertView means there is no row to recycle, so one is inflated and given a
        // holder; recycled rows take theirs from the tag.
        if(row == null)
        {
            // The cast needs the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new ImpostazioniHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.iconaImp);
            holder.title = (TextView)row.findViewById(R.id.testoImp);
            // The settings row has one text view, which shows the subtitle's text as well.
            holder.subTitle = holder.title;
           
            row.setTag(holder);
        }
        else
        {
            holder = (ImpostazioniHolder)row.getTag();
        }
       
        CelleListaModelli cella = data[position];
        // The title doubles as the name of a string resource
        int id = context.getResources().getIdentifier(cella.title.replace(" ", "_").replace("'", ""), "string", context.getPackageName());  
        // Example: title "VENTO A 10m" gives the name "VENTO_A_10m". If no string has that name,
        // getIdentifier returns 0 and getText throws Resources.NotFoundException.
        holder.title.setText(context.getResources().getText(id));
        holder.subTitle.setText(context.getResources().getText(id));
        holder.imgIcon.setImageResource(cella.icon);
       
        return row;
    }
   
    static class ImpostazioniHolder
    {
        ImageView imgIcon;
        TextView title;
        TextView subTitle;
    }
}
