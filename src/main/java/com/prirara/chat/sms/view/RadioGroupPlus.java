package com.prirara.chat.sms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A {@link LinearLayout} that behaves like a {@link RadioGroup}, but also keeps
 * {@link RadioButton}s nested inside child view groups mutually exclusive.
 */
public class RadioGroupPlus extends LinearLayout
{
	// holds the checked id, i.e. the childView which is currently checked
	private int checkedId               = View.NO_ID;

	
	// tracks children radio buttons checked state
	private CompoundButton.OnCheckedChangeListener        checkChangeListener;
	// pass the listener call from the RadioGroup to the host
	private PassThroughHierarchyListener                  passThroughListener;
	/**
	 * {@inheritDoc}
	 */
	public RadioGroupPlus(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// The pass-through listener must be installed before any child is added, or inflated
		// buttons would never get the group's checked-change listener.
		initListeners();
	}

	/**
	 * Sets the checked state of the radio button with the given id, if such a
	 * radio button exists in this group.
	 *
	 * @param childViewId the id of the radio button
	 * @param newState the checked state to set
	 */
	private void setChildChecked(int childViewId, boolean newState)
	{
		// findViewById searches the whole subtree, so nested buttons are found too. An id that is
		// missing or belongs to a view other than a RadioButton is ignored.
		View holder = findViewById(childViewId);
		if (holder != null && holder instanceof RadioButton)
		{
			RadioButton childView = ((RadioButton) holder);
			childView.setChecked(newState);
		}
	}

	/**
	 * <p>Sets the id of the current checked child.</p>
	 *
	 * @param childViewId the unique id of the changed child
	 */
	private void setCheckedId(int childViewId)
	{
		checkedId = childViewId;
	}

	/**
	 * Overrides the default view adding behavior to allow selection states to hold.
	 *
	 * @param child The child to be added.
	 * @param index The index to be added at.
	 * @param params The View parameters to be added.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// A button that is already checked when added becomes the selection, and the previously
		// checked one is unchecked. Only direct RadioButton children are inspected here. This runs
		// before super.addView, so the new button has no group listener yet.
		if (child instanceof RadioButton)
		{
			final RadioButton button = (RadioButton) child;
			if (button.isChecked())
			{
				// Suppression keeps the unchecked button's callback from treating the change as a
				// user selection.
				setSuppressCheckChange(true);
				if (getCheckedId() != View.NO_ID)
				{
					setChildChecked(getCheckedId(), false);
				}
				setSuppressCheckChange(false);
				setCheckedId(button.getId());
			}
		}
		super.addView(child, index, params);
	}

	/**
	 * True only while the group itself changes a button. Every set to true is paired with a reset
	 * to false.
	 */
	private boolean suppressCheckChange = false;
	private void setSuppressCheckChange(boolean suppress)
	{
		suppressCheckChange = suppress;
	}
	private boolean isSuppressCheckChange()
	{
		return suppressCheckChange;
	}
	private int getCheckedId()
	{
		return checkedId;
	}
	private CompoundButton.OnCheckedChangeListener getCheckChangeListener()
	{
		return checkChangeListener;
	}
	/**
	 * Keeps exactly one checked id: on any unsuppressed change it unchecks the previous id and
	 * records the button that fired. isChecked is not consulted.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// the change was made by the group itself
			if (isSuppressCheckChange())
			{
				return;
			}
			// Set before unchecking, so the callback from the button being unchecked returns early
			// instead of re-entering this method.
			setSuppressCheckChange(true);

			// uncheck the previously checked button
			if (getCheckedId() != View.NO_ID)
			{
				setChildChecked(getCheckedId(), false);
			}

			setSuppressCheckChange(false);

			 final int id = buttonView.getId();
			 setCheckedId(id);
		}
	}
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof RadioGroupLayoutParams;
	}

	@Override
	public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new RadioGroupLayoutParams(getContext(), attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence getAccessibilityClassName()
	{
		// Accessibility services announce this layout as a RadioGroup.
		return RadioGroup.class.getName();
	}

	/**
	 * <p>Returns the identifier of the selected radio button in this group.
	 * Upon empty selection, the returned value is -1.</p>
	 *
	 * @return the unique id of the selected radio button in this group
	 */
	public int getCheckedRadioButtonId()
	{
		return getCheckedId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Re-applies the selection recorded by addView once inflation is complete, under
		// suppression so no listener logic runs.
		if (getCheckedId() != View.NO_ID)
		{
			setSuppressCheckChange(true);
			setChildChecked(getCheckedId(), true);
			setSuppressCheckChange(false);
			setCheckedId(getCheckedId());
		}
	}

	/**
	 * <p>Has no effect; the given listener is not used.</p>
	 *
	 * @param listener the callback
	 */
	public void setOnCheckedChangeListener(OnRadioCheckedListener listener)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener)
	{
		// The host's listener is wrapped rather than installed, so the group keeps hooking buttons
		// in and the host still gets every callback.
		passThroughListener.setDelegate(listener);
	}

	/**
	 * Listener type accepted by {@link #setOnCheckedChangeListener(OnRadioCheckedListener)}.
	 */
	public static interface OnRadioCheckedListener
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams()
	{
		return new RadioGroupLayoutParams(RadioGroupLayoutParams.WRAP_CONTENT, RadioGroupLayoutParams.WRAP_CONTENT);
	}

	/**
	 * <p>This set of layout parameters defaults the width and the height of
	 * the children to {@link #WRAP_CONTENT} when they are not specified in the
	 * XML file.  Otherwise, this class used the value read from the XML file.</p>
	 */
	public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams
	{

		/**
		 * {@inheritDoc}
		 */
		public RadioGroupLayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);
		}

		/**
		 * {@inheritDoc}
		 */
		public RadioGroupLayoutParams(int w, int h)
		{
			super(w, h);
		}

		@Override
		protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr)
		{
			// Missing layout_width or layout_height fall back to WRAP_CONTENT; the base
			// implementation would fail inflation instead.
			if (a.hasValue(widthAttr))
			{
				width = a.getLayoutDimension(widthAttr, "layout_width");
			}
			else
			{
				width = WRAP_CONTENT;
			}

			if (a.hasValue(heightAttr))
			{
				height = a.getLayoutDimension(heightAttr, "layout_height");
			}
			else
			{
				height = WRAP_CONTENT;
			}
		}

	}

	/**
	 * <p>Hooks the group's check listener into every RadioButton added to this
	 * group, including those nested in child view groups, and passes the
	 * hierarchy callbacks on to the listener set by the host.</p>
	 */
	private class PassThroughHierarchyListener implements ViewGroup.OnHierarchyChangeListener
	{
		private ViewGroup.OnHierarchyChangeListener delegate;

		/**
		 * Recursively hooks every RadioButton in the subtree at the moment it is added.
		 */
		public void setupRadioButtons(View childView)
		{
			if (childView instanceof RadioButton)
			{

				if (childView.getId() == View.NO_ID)
				{
					// Selection is tracked and looked up by id, so a button without one could
					// never be unchecked by the group.
					childView.setId(View.generateViewId());
				}

				RadioButton radioButton = (RadioButton) childView;
				radioButton.setOnCheckedChangeListener(getCheckChangeListener());
			}

			if (!(childView instanceof ViewGroup)) { return; }

			ViewGroup parent = ((ViewGroup) childView);
			if (parent.getChildCount() == 0) { return; }

			for (int i = 0; i<parent.getChildCount(); i++)
			{
				setupRadioButtons(parent.getChildAt(i));
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onChildViewAdded(View parent, View child)
		{
			// Handles nested buttons. The branch below repeats the same setup for direct children.
			setupRadioButtons(child);

			// new child added
			if (parent == RadioGroupPlus.this)
			{
				if (child instanceof RadioButton)
				{
					if (child.getId() == View.NO_ID)
					{
						// generates an id if it is missing
						child.setId(View.generateViewId());
					}
					((RadioButton) child).setOnCheckedChangeListener(getCheckChangeListener());
				}
			}

			// The host is notified only after the group has hooked the new buttons.
			if (delegate != null) { delegate.onChildViewAdded(parent, child); }
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onChildViewRemoved(View parent, View child)
		{
			// Only direct RadioButton children are detached from the group's listener.
			if (parent == RadioGroupPlus.this)
			{
				// we lose listening this view
				if (child instanceof RadioButton)
				{
					((RadioButton) child).setOnCheckedChangeListener(null);
				}
			}

			if (delegate != null) { delegate.onChildViewRemoved(parent, child); }
		}

		public void setDelegate(ViewGroup.OnHierarchyChangeListener listener)
		{
			delegate = listener;
		}
	}

	private void initListeners()
	{
		checkChangeListener = new CheckChangeListener();
		passThroughListener = new PassThroughHierarchyListener();
		// super is called to bypass the override, which would only store a delegate.
		super.setOnHierarchyChangeListener(passThroughListener);
	}

}
