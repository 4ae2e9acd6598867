package it.drabevan.toskel.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.drabevan.toskel.R;

public class ViewHelper {
	@SuppressLint("DefaultLocale") 
	public static String formatIndexAsNumber(int num){
		// Pads to at least two digits: 7 gives "07", while 123 stays "123".
		return String.format("%02d", num);
	}
	
	public static String formatIndexAsLetter(int num){
		// 0 gives "A" and 25 gives "Z"; larger or negative values give other characters.
		return String.valueOf((char)('A'+num));
	}
	
	/**
	 * Utility per l'inserimento rapido di un elemento sulle liste - con l'unica necessita' di avere il layout di riferimento
	 * la funzione restituisce in ogni caso la View dell'elemento inserito (le modifiche successive, se necessarie,
	 * necessita' di una modifica alla struttura del layout passato)
	 * @param ctx - contesto di riferimento
	 * @param layout-id del layout da "clonare"
	 * @param leftText - testo a sinistra (se presente)
	 * @param leftFont - font per la parte a sinistra
	 * @param rightText - testo a destra
	 * @param rightFont - font per la parte a destra
	 * @param tag
	 * @param listener
	 * @return La View dell'elemento (utile per eventuali modifiche ulteriori)
	 */
	public static View addItem(Context ctx, int layout,String leftText,Typeface leftFont,String rightText,Typeface rightFont,Object tag,View.OnClickListener listener){	
		// The layout must contain TextViews with ids txtLeft and txtRight, or findViewById returns
		// null and the cast call fails.
		View item = LayoutInflater.from(ctx).inflate(layout, null);
		((TextView)item.findViewById(R.id.txtLeft)).setTypeface(leftFont);
		((TextView)item.findViewById(R.id.txtRight)).setTypeface(rightFont);
		((TextView)item.findViewById(R.id.txtLeft)).setText(leftText);
		((TextView)item.findViewById(R.id.txtRight)).setText(rightText);
		item.setTag(tag);
		item.setOnClickListener(listener);
		return item;
	}
	
	public static View addItem(Context ctx, int layout,Drawable leftIcon,String rightText,Typeface rightFont,Object tag,View.OnClickListener listener){	
		// The layout must also contain imgLeft; the left text is hidden and the icon shown in its
		// place.
		View item = LayoutInflater.from(ctx).inflate(layout, null);
		item.findViewById(R.id.txtLeft).setVisibility(View.GONE);
		item.findViewById(R.id.imgLeft).setVisibility(View.VISIBLE);
		((TextView)item.findViewById(R.id.txtRight)).setTypeface(rightFont);
		((ImageView)item.findViewById(R.id.imgLeft)).setImageDrawable(leftIcon);
		((TextView)item.findViewById(R.id.txtRight)).setText(rightText);
		item.setTag(tag);
		item.setOnClickListener(listener);
		return item;
	}
	
	public static View addItem(Context ctx, int layout,String leftText,Typeface leftFont,String rightText,Typeface rightFont,Drawable rightIcon,Object tag,View.OnClickListener listener){
		// Builds the two-text item first, then shows the right icon, so the layout must contain
		// imgRight as well.
		View item = addItem(ctx,layout,leftText,leftFont,rightText,rightFont,tag,listener);
		((ImageView)item.findViewById(R.id.imgRight)).setImageDrawable(rightIcon);
		item.findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
		return item;
	}
	
	
	/**
	 * forza l'altezza di una view
	 * 
	 * @param v - view soggetta all'intervento
	 * @param h - altezza desiderata
	 */
	public static void setViewHeight(View v,int h){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A view not yet attached may have no layout params; the new ones default the width to
		// MATCH_PARENT.
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		else
			lp.height = h;
		v.setLayoutParams(lp);
	}
}
