/*
 * Renders one exam question. setQuestion stores the zero-based position, the question data and a
 * CheckListener, and rend turns them into a numbered title, an optional picture and answer
 * controls appended to ll_section. Types 1 and 2 become one RadioGroup of radio buttons, type 3
 * becomes one inflated check-box row per option, and any other type gets no answer controls. Each
 * selection change is reported to the listener as question id, type, option key and checked state.
 * setQuestion must run before rend, or rend only shows a toast, and rend needs the view fields
 * that find sets.
 */
package com.valvifen.android.resource.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.zuv.collections.CollectionUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.activity.CWeikeExamRunnerActivity;
import com.valvifen.android.resource.ui.persist.ExamPaperData;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWeikeExamFragment extends CBaseFragment
{
	private static final Logger logger = LoggerFactory.getLogger(CWeikeExamFragment.class);

	/**
	 * Set only through setQuestion; while it is null, rend shows a toast instead of a question.
	 */
	private ExamPaperData.ExamPaperQuestion question;
	/**
	 * Zero-based position, shown plus one in the title, so index 0 renders as "1: " followed by
	 * the question text.
	 */
	private int index;
	/**
	 * Called by every answer handler built in rend without a null check, so it must be set
	 * whenever the question has options.
	 */
	private CWeikeExamRunnerActivity.CheckListener listener;

	public void setQuestion(int index, ExamPaperData.ExamPaperQuestion question, CWeikeExamRunnerActivity.CheckListener listener)
	{
		this.index = index;
		this.question = question;
		this.listener = listener;
	}

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		logger.trace("prev");
		setRefreshUiOnResume(true);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_rootview_ = inflater.inflate(R.layout.fragment_weike_exam,
			container, false);
		return _rootview_;
	}

	@Override
	public void find()
	{
		ll_section = (LinearLayout)getView(_rootview_, R.id.ll_section);

		tv_title = (TextView)getView(_rootview_, R.id.tv_title);
		iv_title = (ImageView)getView(_rootview_, R.id.iv_title);
	}

	private View _rootview_;
	private LinearLayout ll_section;

	private TextView tv_title;
	private ImageView iv_title;


	@Override
	public void bind()
	{
	}




	@Override
	public void rend()
	{
		if(question != null){
			// Copied into final locals so the anonymous listeners below can capture them.
			final long questionid = question.questionid;
			final int type = question.type;
			String title = question.question;
			List<String> pics = question.pics;
			List<ExamPaperData.ExamQuestionOption> options = question.options;


			tv_title.setText((index + 1) + ": " + title);
			// Only the first picture is shown, and the title image is made visible only here; a
			// question without pictures leaves it as the layout defines it.
			if(CollectionUtils.NotEmpty(pics)){
				String picurl = mapp.getImageURL(pics.get(0));
				Glide.with(_container_).load(picurl).into(iv_title);
				iv_title.setVisibility(View.VISIBLE);
			}

			if(CollectionUtils.NotEmpty(options)){

				// types 1 and 2 are shown as radio buttons, type 3 as check boxes
				if(type == 1 || type == 2){
					RadioGroup group = new RadioGroup(_container_);
					group.setOrientation(RadioGroup.VERTICAL);
					group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							// Walks every radio button, not just the checked one, so each change
							// reports all options: picking the second of three sends one call with
							// true and two with false. Option images added to the group fail the
							// instanceof test and are skipped.
							for(int i = 0; i < group.getChildCount(); i++){
								View child = group.getChildAt(i);
								if(child != null && child instanceof RadioButton){
									RadioButton rb = (RadioButton)child;
									if(rb.getTag() != null){
										String tag = (String)rb.getTag();
										listener.onCheck(questionid, type, tag, rb.isChecked());
									}
								}
							}
						}
					});

					for(ExamPaperData.ExamQuestionOption option : options){
						RadioButton rb_option = new RadioButton(_container_);
						rb_option.setButtonDrawable(R.drawable.selector_weike_exam_radiobox);
						rb_option.setText(option.description);
						rb_option.setTag(option.key);
						// Added before its layout params are read: the group gives it default
						// params on addView, and those are the LinearLayout.LayoutParams subclass
						// the cast below relies on.
						group.addView(rb_option);
						
						// getDimension returns pixels as a float; the int cast drops the fraction.
						int top = (int)getResources().getDimension(R.dimen.weike_examrunner_fragmenti_margintop);
						int left = (int)getResources().getDimension(R.dimen.weike_examrunner_fragmenti_marginleft);
						LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)rb_option.getLayoutParams();
						lp.setMargins(0, top, 0, 0);
						rb_option.setLayoutParams(lp);
						rb_option.setPadding(left, 0, 0, 0);
						
						List<String> optionpics = option.pics;
						if(CollectionUtils.NotEmpty(optionpics)){
							ImageView iv_option = new ImageView(_container_);
							String optionpicurl = mapp.getImageURL(optionpics.get(0));
							Glide.with(_container_).load(optionpicurl).into(iv_option);
							// The option picture goes into the group as a sibling placed after its
							// button, not inside it.
							group.addView(iv_option);
						}
					}
					ll_section.addView(group);

				}else if(type == 3){
					for(ExamPaperData.ExamQuestionOption option : options){
						// Inflated without a parent; each row is attached to ll_section at the end
						// of its pass.
						View view = LayoutInflater.from(_container_).inflate(
							R.layout.item_weike_exam_checkbox, null, false);

						CheckBox cb_option = (CheckBox)view.findViewById(R.id.cb_option);
						TextView tv_option = (TextView)view.findViewById(R.id.tv_option);
						ImageView iv_option = (ImageView)view.findViewById(R.id.iv_option);

						tv_option.setText(option.description);
						cb_option.setTag(option.key);
						cb_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton btn, boolean ischecked)
							{
								// Unlike the radio case, each box reports only its own change.
								if(btn != null && btn.getTag() != null){
									String tag = (String)btn.getTag();
									listener.onCheck(questionid, type, tag, ischecked);
								}
							}
						});

						List<String> optionpics = option.pics;
						if(CollectionUtils.NotEmpty(optionpics)){
							String optionpicurl = mapp.getImageURL(optionpics.get(0));
							Glide.with(_container_).load(optionpicurl).into(iv_option);
						}
						ll_section.addView(view);
					}


				}

			}
		}else{
			toast("非法请求");
		}
	}



	@Override
	public void post()
	{
	}


	@Override
	public void _destroy()
	{
		super._destroy();
	}

	@Override
	public void cancel_loaddata()
	{
		super.cancel_loaddata();
	}

}
