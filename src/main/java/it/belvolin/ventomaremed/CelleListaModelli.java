/*
 * Holds one row's data: a title string and the drawable resource id of its icon, both as public
 * fields.
 */
package it.belvolin.ventomaremed;

public class CelleListaModelli {
	  
    public String title;    
    public int icon;
   
    public CelleListaModelli(){
        super();
    }
   
    public CelleListaModelli(int icon, String title) {
        super();
        this.icon = icon;            
        this.title = title;           
    }    
}
