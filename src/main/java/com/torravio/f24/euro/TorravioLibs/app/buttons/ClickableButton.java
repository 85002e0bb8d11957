/*
 * Holds one wrapped view with a state (0 inactive, 1 active), an active flag and three resource
 * ids, and repaints the view when the state changes. The constructor picks the starting state and
 * calls init to paint it. showActive, showInactive and reapplyState then change the look, and
 * disable greys the view out while keeping currentState. Clicks are reported through the
 * ButtonManager singleton.
 */
package com.torravio.f24.euro.TorravioLibs.app.buttons;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torravio.f24.euro.ui.app.F24;

/**
 * Wraps a clickable view and switches its background between active, inactive and disabled states.
 * Text dimming only applies to buttons and text views.
 */
public class ClickableButton
{
	int currentState;
	int kind;
	int activeColor, inactiveColor, disabledBackground;
	boolean active;
	int highlighted =0;
	View view;
	
	public ClickableButton(View view, int kind, int activeColor, int inactiveColor, int disabledColor)
	{
		this.view = view;
		this.activeColor = activeColor;
		this.inactiveColor = inactiveColor;
		this.disabledBackground = disabledColor;
		this.kind = kind;
		
		// currentState starts at 0 and becomes 1 when inactiveColor is 0, but the next line resets
		// it to 0 when activeColor is also 0.
		if (inactiveColor == 0) currentState=1;
		if (activeColor == 0) currentState = 0;
		
		init();
	}


    public int getId()
    {
        return view.getId();
    }


    public void onClick()
    {
        ButtonManager.getInstance().dispatch(ViewEvent.NTFY_EVENT_ONCLICK, view.getId(), 0);
    }


	/**
	 * Makes later show calls read the ids as colour resources for setBackgroundColor; it does not
	 * repaint now.
	 */
	public void enableHighlight()
	{
		this.highlighted = 1;
	}


	public void applyState()
	{
		 // States other than 0 and 1 leave the look unchanged but still mark the view active.
		 if (currentState == 0) 
		 {
			 showInactive();
		 }
		 else if (currentState == 1)
		 {
			 showActive();
		 }	
		 
		  active = true;
	}


	public void showActive ()
	{
		// A positive id means a colour was given; with highlight on and no colour, the background
		// is cleared to transparent 0.
		if (activeColor>0) 
		{ 
			if (highlighted==1) view.setBackgroundColor(F24.resources.getColor(activeColor));
			else view.setBackgroundResource(activeColor);
		} 
		else if (highlighted==1) view.setBackgroundColor(0); 
		
		currentState = 1;
		
		active = true;
		view.setEnabled(true);
		view.setVisibility(View.VISIBLE);
	}


	public void showInactive ()
	{
		if (inactiveColor>0) 
		{
			if (highlighted==1) view.setBackgroundColor(F24.resources.getColor(inactiveColor));
			else view.setBackgroundResource(inactiveColor);
		}
		else if (highlighted==1) view.setBackgroundColor(0);

		 currentState = 0;
		 
		active = true; 
		view.setEnabled(true);
		view.setVisibility(View.VISIBLE);
	}


	/** Toggles between the active and inactive look while the button is enabled. */
	public void reapplyState()
	{
		if (active)
		{
			if (currentState == 0) showActive();
			else if (currentState == 1) showInactive();
		}
	}

	
	public void disable()
	{
		// currentState is left as is, so a later applyState repaints the previous look;
		// reapplyState does nothing meanwhile because active is false.
		if (disabledBackground>0) view.setBackgroundResource(disabledBackground);
		dimText();

		view.setEnabled(false);
		active = false;
	}

	private void dimText()
	{
		// Alpha 100 of 255 gives about 40% opacity; kind 1 layouts are skipped.
		if (kind==0)
		{
			Button button = (Button) view;
			if (button.getText()!=null) button.setTextColor(button.getTextColors().withAlpha(100));
		}
		if (kind==2)
		{
			TextView tv = (TextView) view;
			if (tv.getText()!=null) tv.setTextColor(tv.getTextColors().withAlpha(100));
		}
	}


    /**
     * Restores full opacity; only init calls it.
     */
    private void brightenText()
    {
        if (kind==0)
        {
            Button button = (Button) view;
            if (button.getText()!=null) button.setTextColor(button.getTextColors().withAlpha(255));
        }
        if (kind==2)
        {
            TextView tv = (TextView) view;
            if (tv.getText()!=null) tv.setTextColor(tv.getTextColors().withAlpha(255));
        }
    }


	/**
	 * color is a colour resource id resolved through F24.resources; kind 1 is ignored.
	 */
	public void setTextColorResource(int color)
    {
        if (kind==0)
        {
            ((Button) view).setTextColor(F24.resources.getColor(color));
        }
        if (kind==2)
        {
            ((TextView) view).setTextColor(F24.resources.getColor(color));
        }
    }


	public void init()
	{
		applyState();
		brightenText();

		active = true;
		view.setEnabled(true);
		view.setVisibility(View.VISIBLE);
	}

	public int getState() {
		 return currentState;
	}
}
