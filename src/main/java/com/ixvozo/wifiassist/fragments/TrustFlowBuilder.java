package com.ixvozo.wifiassist.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.util.ViewAnimator;

/**
 * 
 *
 * TrustFlowBuilder is the class that creates the contents of the dropdown view in the mainScreen. 
 * It uses the state and button group details defined in the top of the class, and uses the logic defined in this class to move between
 * the various states of the trust flow.
 * It also decides which information the user sees according to the given status.
 * 
 *
 */
public class TrustFlowBuilder 
{

	/************************
	 * 	TrustFlow States
	 ************************/
	//***** current state *****//
	public final int STATE_ONE 		= 1;
	public final int STATE_TWO 		= 2;
	public final int STATE_THREE 	= 3;
	public final int STATE_FOUR 	= 4;
	public final int STATE_FIVE 	= 5;
	public final int STATE_SIX 		= 6;
	/**
	 * Must hold one of the STATE_ constants above. showStateView clears the details for any value,
	 * but only these six values build a layout.
	 */
	public int currentState = STATE_ONE;
	
	//****** protected members
	protected MainFragment 	listener;
	protected Context 		context;
	protected View			dropdownView;
	
	// Button ids
	final int BUTTON_ID_FIRST 	=	10002;
	final int BUTTON_ID_SECOND 	= 	10003;
	final int BUTTON_ID_THIRD 	= 	10004;
	
	/**
	 * Every button built by this class shares this single listener instance, which holds a
	 * reference back to this builder.
	 */
	private View.OnClickListener clickListener = new StateButtonListener(this);
	
	/***********************************************
	 * 		View Creation and management
	 ***********************************************/
	
	/**
	 * Creates and fills in a a single line button layout 
	 * @param context
	 * @param text
	 * @param BgColor
	 * @return a button with a the text in <i>text</i> which background color is <i>BgColor</i>
	 */
	public View createSingleLineButton(Context context, String text, int BgColor)
	{
		// The layout is inflated with a null root, so layout params from the XML root are dropped.
		// Callers supply size and rules through addView instead.
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View button = vi.inflate(R.layout.button_single_line, null);
		((TextView) button.findViewById(R.id.title)).setText(text);
		// A solid color replaces any background drawable the layout defined.
		button.setBackgroundColor(BgColor);
		
		return button;
	}
	
	/**
	 * Creates and fills in a a two line button layout (title + description) 
	 * @param context  - will be used to inflate the view
	 * @param title	- top textLine, meant to be short and clear
	 * @param description	- fluff text to explain the button/title
	 * @param BgColor	- background color for the button
	 * @return a  a two line button layout  (title + description)
	 */
	public View createTwoLineButton(Context context, String title, String description, int BgColor)
	{
		// Same null-root inflation as the single-line button; the caller sets size and placement.
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View button = vi.inflate(R.layout.button_2line, null);
		((TextView) button.findViewById(R.id.title)).setText(title);
		((TextView) button.findViewById(R.id.description)).setText(description);
		button.setBackgroundColor(BgColor);
		
		return button;
	}
	
	/**
	 * Moves to state 5 - collapses the details container and starts the state's background thread
	 */
	public void startLoadingFive()
	{
		// The state is written before the thread starts. Thread.start makes this write visible to
		// the new thread.
		currentState = STATE_FIVE;
		// Only the details are collapsed here; nothing is rebuilt. The state five layout appears
		// only when showStateView runs later.
		ViewAnimator.collapse(dropdownView.findViewById(R.id.dropdown_details_parent));
		
		//create the thread for this state
		Thread waitThread = new DelayedRefreshThread(this);
		//start the thread
		waitThread.start();
	}
	

	/**
	 * Shows the dropdown according to the given status.
	 * @param singleStatus - 1 starts state 5, 2 starts state 6, 0 shows state 1,
	 * 						-1 hides the dropdown header.
	 */
	public void showState(int singleStatus)
	{
		// Statuses other than 1, 2, 0 and -1 do nothing. Every branch requires dropdownView, set
		// by setRootView or an earlier showStateView. Status 0 also needs the context saved by an
		// earlier showStateView, because setRootView does not set one.
		if (singleStatus == 1)
		{
			dropdownView.findViewById(R.id.dropdown_header).setVisibility(View.VISIBLE);
			startLoadingFive();
		}
		else if (singleStatus == 2)
		{
			dropdownView.findViewById(R.id.dropdown_header).setVisibility(View.VISIBLE);
			this.startLoadingSix();
		}
		else if (singleStatus == 0)
		{
			//set the state to one
			dropdownView.findViewById(R.id.dropdown_header).setVisibility(View.VISIBLE);
			// The state must be reset before showStateView, because that method picks the layout
			// from currentState.
			currentState = STATE_ONE;
			showStateView(context, dropdownView);
		}
		else if (singleStatus == -1)
		{
			// hide the dropdown header
			dropdownView.findViewById(R.id.dropdown_header).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Adds a single line button at the bottom and a two line button above it
	 * @param context
	 * @param resources
	 * @param layout
	 * @param BgColor
	 * @param firstButtonText
	 * @param secondButtonText
	 * @param buttonId
	 * @param thirdButtonText
	 */
	public void addMixedRowButtons (Context context, Resources resources, RelativeLayout layout, int BgColor, String firstButtonText, String secondButtonText, int buttonId, String thirdButtonText)
	{
		// getDimension returns pixels as a float, and the cast truncates it. For example, 48.75
		// becomes 48. The same height is used for both rows.
		int buttonHeight = (int)resources.getDimension(R.dimen.tusted_button_height);
		//create and add the first settings
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		View button1 = null;
		View button2 = null;
		
		//add the new button to the view, rules:center in parent
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The first button is pinned to the bottom edge. The second is stacked on it, so the pair
		// builds upward from the bottom.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		//margin it
		params.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		button1 = createSingleLineButton(context, thirdButtonText, BgColor);
		// The id must be set before button1.getId() is used as the ABOVE anchor below. Without it,
		// getId returns View.NO_ID and the upper button has nothing to sit on.
		button1.setId(BUTTON_ID_FIRST);
		button1.setOnClickListener(clickListener);
		layout.addView(button1, params);
		
		
		//create and add the second settings
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		//add the new button to the view, rules:center in parent, above first button
		params1.addRule(RelativeLayout.ABOVE, button1.getId());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		//margin it
		params1.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params1.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params1.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		button2 = createTwoLineButton(context, firstButtonText, secondButtonText, BgColor);
		// The caller's id must differ from BUTTON_ID_FIRST, which the bottom button already holds
		// as the anchor. States five and six pass SECOND and THIRD.
		button2.setId(buttonId);
		button2.setOnClickListener(clickListener);
		layout.addView(button2, params1);
	}
	
	/**
	 * Adds two two line buttons, one above the other
	 * @param context
	 * @param resources
	 * @param layout
	 * @param BgColor
	 * @param firstButtonText
	 * @param secondButtonText
	 * @param thirdButtonText
	 * @param forthButtonText
	 */
	public void addTwoRowButtons (Context context, Resources resources, RelativeLayout layout, int BgColor, String firstButtonText, String secondButtonText, String thirdButtonText, String forthButtonText)
	{
		// Rows are built bottom-up, but the text parameters run top-down. The third and fourth
		// texts go on the bottom button, and the first and second on the one above it.
		int buttonHeight = (int)resources.getDimension(R.dimen.tusted_button_height);
		//create and add the first settings
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		//add the new button to the view, rules:center in parent, at the bottom
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		//margin it
		params.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		View button1 = createTwoLineButton(context, thirdButtonText, forthButtonText, BgColor);
		// Assigned before the getId call that anchors the upper button. The bottom two-line row is
		// always BUTTON_ID_THIRD and the top row BUTTON_ID_SECOND.
		button1.setId(BUTTON_ID_THIRD);
		button1.setOnClickListener(clickListener);
		layout.addView(button1, params);
		
		
		//create and add the second settings
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		//add the new button to the view, rules:center in parent, above first button
		params1.addRule(RelativeLayout.ABOVE, button1.getId());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		//margin it
		params1.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params1.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params1.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		View button2 = createTwoLineButton(context, firstButtonText, secondButtonText, BgColor);
		button2.setId(BUTTON_ID_SECOND);
		button2.setOnClickListener(clickListener);
		layout.addView(button2, params1);
	}
	
	/**
	 * Stacks three rows from the bottom up: a single-line button with the fifth text
	 * (BUTTON_ID_FIRST), a two-line button with the third and fourth texts (BUTTON_ID_THIRD), then
	 * a two-line button with the first and second texts (BUTTON_ID_SECOND) on top.
	 */
	public void addThreeRowButtons (Context context, Resources resources, RelativeLayout layout, int BgColor, String firstButtonText, String secondButtonText, String thirdButtonText, String forthButtonText, String fifthButtonText)
	{
		int buttonHeight = (int)resources.getDimension(R.dimen.tusted_button_height);
		//create and add the first settings
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		View button2 = null;
		//add the new button to the view, rules:center in parent
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		//margin it
		params.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		View button1 = createSingleLineButton(context, fifthButtonText, BgColor);
		// The id has to be set before params1 reads it as the ABOVE anchor.
		button1.setId(BUTTON_ID_FIRST);
		button1.setOnClickListener(clickListener);
		layout.addView(button1, params);
		
		//create and add the second settings
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT,  
		        buttonHeight);
		
		//add the new button to the view, rules:center in parent, above first button
		params1.addRule(RelativeLayout.ABOVE, button1.getId());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		//margin it
		params1.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params1.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params1.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		button2 = createTwoLineButton(context, thirdButtonText, forthButtonText, BgColor);
		// The middle row needs its own id before params2 reads it as the anchor for the top row.
		button2.setId(BUTTON_ID_THIRD);
		button2.setOnClickListener(clickListener);
		layout.addView(button2, params1);
		
		//create and add the third settings
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, 
		        buttonHeight);
		
		//add the new button to the view, rules:center in parent, above second button
		params2.addRule(RelativeLayout.ABOVE, button2.getId());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		//margin it
		params2.topMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_top);
		params2.leftMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_left);
		params2.rightMargin	= (int)resources.getDimension(R.dimen.tusted_button_margin_right);
		//add the button
		View button3 = createTwoLineButton(context, firstButtonText, secondButtonText, BgColor);
		button3.setId(BUTTON_ID_SECOND);
		button3.setOnClickListener(clickListener);
		layout.addView(button3, params2);
	}
	
	/**
	 * 
	 * Responsible for filling the dropdown content according to the current state of the flow
	 * @param context - will be used to inflate the view
	 * @param dropdownContentView		a reference to the main dropdown fragment
	 */
	public void showStateView(Context context, View dropdownContentView)
	{
		// update the context
		this.context = context;
		// update the inner dropdown View reference
		dropdownView = dropdownContentView;
		
		// Clearing first makes each call replace the previous state's layout instead of stacking a
		// second copy under it. This relies on dropdownView, which is assigned just above.
		clearDetails();
		// using a switch
		switch (currentState) 
		{
		case STATE_ONE:
			{
			// show state one layout
			buildStateOneView(context, dropdownContentView);
			}
			break;
		case STATE_TWO:
			{
			// show state two layout
			buildStateTwoView (context, dropdownContentView);
			}
			break;
		case STATE_THREE:
		{
			// show state three layout
			buildStateThreeView (context, dropdownContentView);
		}
			break;
		case STATE_FOUR:
		{
			// show state four layout
			buildStateFourView(context, dropdownContentView);
		}
			break;
		case STATE_FIVE:
		{
			// show state five layout
			buildStateFiveView(context, dropdownContentView); 
		}
			break;
		case STATE_SIX:
		{
			// show state six layout
			buildStateSixView(context, dropdownContentView);
		}
			break;	
		// An unknown state leaves the details container empty, since it was already cleared.
		default:
			break;
		}
	}
	
	/***
	 * This method sets the rootView meant to be built.
	 * @param rootView
	 */
	public void setRootView (View rootView)
	{
		// Only the view reference is stored; context stays unset until showStateView runs.
		dropdownView = rootView; 
	}
	
	
	/**
	 * Set background colors to the header and content sections of a tfow screen
	 * @param dropDownHeader 	- the header root
	 * @param dropdownContent	- the content root
	 * @param headerColor
	 * @param contentColor
	 */
	public void setSectionColors(View dropDownHeader, View dropdownContent,  int headerColor, int contentColor)
	{
		// The header is looked up under the outer dropdown root, while the content background is
		// looked up under the freshly inflated layout.
		dropDownHeader.findViewById(R.id.dropdown_header).setBackgroundColor(headerColor);
		dropdownContent.findViewById(R.id.layout).setBackgroundColor(contentColor);
	}
	
	/**
	 * Set the text sections of the flow to what they need to be in the current flow screen
	 * @param dropDownHeader	 	- the header root
	 * @param dropdownContent
	 * @param headerText
	 * @param title
	 * @param description
	 */
	public void setSectionText(View dropDownHeader, View dropdownContent, String headerText, String title, String description)
	{
		((TextView) dropDownHeader.findViewById(R.id.dropdown_title)).setText(headerText);
		((TextView) dropdownContent.findViewById(R.id.title)).setText(title);
		// Header and title are set as plain text, but the description is parsed as HTML. A literal
		// '<' or '&' in the resource string is read as markup.
		TextView tv = ((TextView) dropdownContent.findViewById(R.id.description));
		
		// The movement method is what makes links inside the parsed description respond to taps.
		tv.setText(Html.fromHtml(description));
		//setup link
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		//read_more
		TextView tv2 = ((TextView) dropdownContent.findViewById(R.id.read_more));
		 
		
    // create a spannable from the textview's text
    final SpannableString ss1 = new SpannableString(tv2.getText());
     
    // set-up a span for the whole text
    ss1.setSpan(new URLSpan("http://www.vendor.example/static/terms-mobile"), 0, tv2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
     
    // set the text to the new string
    tv2.setText(ss1);
    //setup link
    tv2.setMovementMethod(LinkMovementMethod.getInstance());
		

	}
	
	
	/**
	 * Set a listener for this fragment.
	 * @param listener
	 */
	public void setListener (MainFragment listener) 
	{
		this.listener = listener;
	}
	
	
	/***********************************************
	 * 		State change action methods
	 ***********************************************/
	
	
	/**
	 * Moves to state 6 - collapses the details container and starts the state's background thread
	 */
	public void startLoadingSix()
	{
		// The state is written before the thread starts, so the thread sees STATE_SIX.
		currentState = STATE_SIX;
		// As in state five, nothing is rebuilt here; the state six layout shows only on the next
		// showStateView.
		ViewAnimator.collapse(dropdownView.findViewById(R.id.dropdown_details_parent));
		
		//create the thread for this state
		Thread waitThread = new DelayedStatusThread(this);
		//start the thread
		waitThread.start();
	}
	
	
	/********************************
	 * 	State Requirements & Views
	 ********************************/
	
	/**
	 * This method is responsible for building the view presented in state 1
	 * @param context	- will be used to inflate the view
	 * @param dropdownContentView			- the parent view that its details container is going to get populated
	 */
	public void buildStateOneView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_question_header);
		// States one to four share the question palette; state five uses the trusted palette and
		// state six the untrusted palette.
		int contentColor  		= resources.getColor(R.color.tflow_question_content);
		int buttonBgColor		= resources.getColor(R.color.tflow_question_button);
				
		//load text
		String headerText		= resources.getString(R.string.tflow_State_1_header);
		String description		= resources.getString(R.string.tflow_State_1_details);
				
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; its size comes from the MATCH_PARENT params passed to addView
		// at the end.
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		// The container lives in the outer dropdown view, not in the inflated layout.
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout,headerText, "", description);
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		//add buttons
		addThreeRowButtons(context, resources, inflatedlayout, buttonBgColor, "I don't trust this hotspot", "Turn on VPN", "I trust this hotspot", "Continue without VPN", "Help me decide");		
		// The layout is attached only after text, colors and buttons are filled in, so it is added
		// once in its final form.
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Removes the details container's content
	 */
	public void clearDetails()
	{
		((LinearLayout)dropdownView.findViewById(R.id.dropdown_details_container)).removeAllViews();
		
	}
	
	/**
	 * This method is responsible for building the view presented in state 2
	 * @param context	- will be used to inflate the view
	 * @param dropdownContentView			- the parent view that its details container is going to get populated
	 */
	public void buildStateTwoView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		

		//load text
		String headerText		= resources.getString(R.string.tflow_State_2_header);
		// An empty title is passed below in states one, three and five, which leaves that line
		// blank.
		String description		= resources.getString(R.string.tflow_State_2_details);
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_question_header);
		int contentColor  		= resources.getColor(R.color.tflow_question_content);
		int buttonColor 		= resources.getColor(R.color.tflow_question_button);
		
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout,headerText, "Where is this hotspot", description);
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		//add buttons
		addTwoRowButtons(context, resources, inflatedlayout, buttonColor, "Public", "e.g cafes, resturants, airports, trains, parks.", "Private", "e.g. home, work, friends");
		//add the filled layout to the view
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * This method is responsible for building the view presented in state 3
	 * @param context  	- will be used to inflate the view
	 * @param dropdownContentView			- the parent view that its details container is going to get populated
	 */
	public void buildStateThreeView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		

		//load text
		String headerText		= resources.getString(R.string.tflow_State_3_header);
		String description		= resources.getString(R.string.tflow_State_3_details);
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_question_header);
		int contentColor  		= resources.getColor(R.color.tflow_question_content);
		int buttonColor 		= resources.getColor(R.color.tflow_question_button);
		
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout,headerText, "", description);
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		//add buttons
		addTwoRowButtons(context, resources, inflatedlayout, buttonColor, "I don't trust this hotspot", "Turn on VPN", "I trust this hotspot", "Continue without VPN");
		//add the filled layout to the view
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		
	}
	
	/**
	 * This method is responsible for building the view presented in state 4
	 * @param context  - will be used to inflate the view
	 * @param dropdownContentView			- the parent view that its details container is going to get populated
	 */
	public void buildStateFourView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		

		//load text
		String headerText		= resources.getString(R.string.tflow_State_4_header);
		String description		= resources.getString(R.string.tflow_State_4_details);
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_question_header);
		int contentColor  		= resources.getColor(R.color.tflow_question_content);
		int buttonColor 		= resources.getColor(R.color.tflow_question_button);
		
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout,headerText, "Private hotspots are more secure than public hotspots BUT", description);
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		//add buttons
		addTwoRowButtons(context, resources, inflatedlayout, buttonColor, "I don't trust this hotspot", "Turn on VPN", "I trust this hotspot", "Continue without VPN");
		//add the filled layout to the view
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * This method is responsible for building the view presented in state 5
	 * @param context  - will be used to inflate the view
	 * @param dropdownContentView - the parent view that its details container is going to get populated
	 */
	public void buildStateFiveView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		

		//load text
		String headerText		= resources.getString(R.string.tflow_State_5_header);
		String description		= resources.getString(R.string.tflow_State_5_details);
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_trusted_header);
		int contentColor  		= resources.getColor(R.color.tflow_trusted_content);
		int buttonColor 		= resources.getColor(R.color.tflow_trusted_button);
		
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout, headerText, "", description);
		
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		
		//add buttons
		addMixedRowButtons(context, resources, inflatedlayout, buttonColor, "I don't trust this hotspot", "For full security", BUTTON_ID_SECOND, "Help me decide");
		
		//add the filled layout to the view
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		
	}
	
	/**
	 * This method is responsible for building the view presented in state 6
	 * @param context  - will be used to inflate the view
	 * @param dropdownContentView			- the parent view that its details container is going to get populated
	 */
	public void buildStateSixView(Context context, View dropdownContentView)
	{
		//get all the system resources
		Resources resources = context.getResources();
		

		//load text
		String headerText		= resources.getString(R.string.tflow_State_6_header);
		// The SSID is read once at build time. The title does not follow later changes until the
		// state is rebuilt.
		String secondaryText	= WiFiApp.currentSsid;
		String description		= resources.getString(R.string.tflow_State_6_details);
		
		//load colors
		int headerColor			= resources.getColor(R.color.tflow_untrusted_header);
		int contentColor  		= resources.getColor(R.color.tflow_untrusted_content);
		int buttonColor 		= resources.getColor(R.color.tflow_untrusted_button);
		
		//inflate the dropdown content    
		LayoutInflater vi =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout inflatedlayout = (RelativeLayout) vi.inflate(R.layout.dropdown_content, null);
		LinearLayout detailsContainer =	(LinearLayout)dropdownContentView.findViewById(R.id.dropdown_details_container);
		
		//first set text
		setSectionText(dropdownContentView, inflatedlayout, headerText, secondaryText, description);
		
		//set the colors
		setSectionColors(dropdownContentView, inflatedlayout, headerColor, contentColor);
		
		//add buttons
		addMixedRowButtons(context, resources, inflatedlayout, buttonColor, "I trust this hotspot", "Continue without VPN", BUTTON_ID_THIRD, "Help me decide");
		
		//add the filled layout to the view
		detailsContainer.addView(inflatedlayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		
	}
	
		
}
