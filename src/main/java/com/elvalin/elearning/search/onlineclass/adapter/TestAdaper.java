/*
 * Shows each exam question as a ViewPager page and sends answers to the server. The question's
 * type decides the page: a list of options (one-choice, multi-choice, true/false, yes/no), text
 * blanks, a matching board or a drop-down. Each page first restores the saved answer by parsing
 * the question's answer JSON. It then wires callbacks that change the shared QuestionInfo objects
 * in listQuestion and post a JSON body through onUpdateAnswer. A successful post is broadcast
 * locally with the question, and the finish button on the last page hands the whole list to the
 * listener.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnAnswerFillBlankListener;
import com.elvalin.elearning.common.listener.OnChooseAnswerListener;
import com.elvalin.elearning.common.listener.OnChooseTestListener;
import com.elvalin.elearning.common.listener.OnMatchingListener;
import com.elvalin.elearning.common.listener.OnUnMatchingListener;
import com.elvalin.elearning.common.object.AnswerFillBlankInfo;
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.AnswerMatchingInfo;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.object.UpdateAnswerInfo;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.itemview.ItemFillBlank;
import com.elvalin.elearning.search.onlineclass.itemview.ItemMatchingAnswer;
import com.elvalin.elearning.search.onlineclass.itemview.ItemMatchingQuestion;
import com.elvalin.elearning.search.onlineclass.itemview.ItemOptionTestAnswers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestAdaper extends PagerAdapter {
	/**
	 * The backing list shared by every page and callback. Callbacks read their question again with
	 * listQuestion.get(position), so they depend on the list keeping its order while pages are
	 * live.
	 */
	private List<QuestionInfo> listQuestion = new ArrayList<QuestionInfo>();
	private Context mContext;
	/**
	 * Receives the whole question list when the finish button on the last page is pressed.
	 */
	private OnChooseTestListener mOnChooseQuestionListener;

	public TestAdaper(Context mContext,
			OnChooseTestListener mOnChooseQuestionListener) {
		this.mContext = mContext;
		this.mOnChooseQuestionListener = mOnChooseQuestionListener;
	}

	/**
	 * Changing the list does not refresh the pager. Callers follow add, addAll and clearAll with
	 * notifyDataSetChanged, as PagerAdapter expects the count to be reported before the pager
	 * reads it again.
	 */
	public void add(QuestionInfo info) {
		this.listQuestion.add(info);
	}

	public void addAll(List<QuestionInfo> info) {
		this.listQuestion.addAll(info);
	}

	public void clearAll() {
		this.listQuestion.clear();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Inflated without attaching, so the page is added explicitly at the end. The returned
		// view is also the key object that isViewFromObject compares against.
		final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.item_question_test, container, false);
		LinearLayout llAddQuestion = (LinearLayout) layout
				.findViewById(R.id.llAddQuestion);
		RelativeLayout llPulldown = (RelativeLayout) layout
				.findViewById(R.id.llPulldown);
		Spinner spPulldown = (Spinner) layout.findViewById(R.id.spPulldown);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		Button btnFinishKS = (Button) layout.findViewById(R.id.btnFinishKS);

		LinearLayout llGroupFillBlank = (LinearLayout) layout
				.findViewById(R.id.llGroupFillBlank);
		LinearLayout llAddFillBlank = (LinearLayout) layout
				.findViewById(R.id.llAddFillBlank);
		Button btnSaveFillBlank = (Button) layout
				.findViewById(R.id.btnSaveFillBlank);

		LinearLayout llGroupMatchQuestion = (LinearLayout) layout
				.findViewById(R.id.llGroupMatchQuestion);
		LinearLayout llMatchAnswer = (LinearLayout) layout
				.findViewById(R.id.llMatchAnswer);
		LinearLayout llMatchQuestion = (LinearLayout) layout
				.findViewById(R.id.llMatchQuestion);

		// Raw question text, possibly HTML. Only the fill-blank branch rewrites it before it
		// becomes the title.
		String content = listQuestion.get(position).getContent();
		// The finish button appears only on the last page. With 10 questions, only position 9
		// shows it.
		if (position == listQuestion.size() - 1) {
			btnFinishKS.setVisibility(View.VISIBLE);
		} else {
			btnFinishKS.setVisibility(View.GONE);
		}
		// The type picks which answer area is visible and which builder fills it. A type that
		// matches none of these constants leaves the layout's own visibility untouched.
		if (listQuestion.get(position).getType()
				.equals(Constants.THI_ONE_CHOICE)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.VISIBLE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position),
					position);
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_MULTI_CHOICE)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.VISIBLE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position),
					position);
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_FILL_BLANK)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.GONE);
			llGroupFillBlank.setVisibility(View.VISIBLE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			// replace the [n] placeholders with visible blanks
			for (int i = 0; i < listQuestion.get(position).getTestAnswer()
					.size(); i++) {
				int j = i + 1;
				content = content.replace("[" + j + "]", " ___(" + j + ")___ ");
			}
			setUpDataFillBlank(llAddFillBlank, position);

		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_MATCHING)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.GONE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.VISIBLE);
			setUpMatchingQuestion(llMatchAnswer, llMatchQuestion, position);
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_PULLDOWN_MENU)) {
			llPulldown.setVisibility(View.VISIBLE);
			llAddQuestion.setVisibility(View.GONE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			setUpPullDownAnswer(spPulldown, listQuestion.get(position));
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_SUB_QUESTION)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.VISIBLE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_TRUE_FALSE)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.VISIBLE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position),
					position);
		} else if (listQuestion.get(position).getType()
				.equals(Constants.THI_YES_NO)) {
			llPulldown.setVisibility(View.GONE);
			llAddQuestion.setVisibility(View.VISIBLE);
			llGroupFillBlank.setVisibility(View.GONE);
			llGroupMatchQuestion.setVisibility(View.GONE);
			setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position),
					position);

		}
		// The title is parsed as HTML and numbered from 1, so position 0 reads "Câu 1. " plus the
		// content. URLImageParse is passed as the image getter for embedded images. API 24 and up
		// use the overload that takes legacy mode flags.
		URLImageParse urlImageParse = new URLImageParse(mContext, tvTitle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvTitle.setText(Html.fromHtml("Câu " + String.valueOf(position + 1)
					+ ". " + content, Html.FROM_HTML_MODE_LEGACY,
					urlImageParse, null));
		} else {
			tvTitle.setText(Html.fromHtml(
					"Câu " + String.valueOf(position + 1) + ". " + content,
					urlImageParse, null));
		}
		// Fill-blank answers reach the server only from this button, not as they are typed.
		btnSaveFillBlank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				updateAnswerFillBlank(listQuestion.get(position));
			}
		});
		// Hands over the live list, so the listener sees every check flag and blank text that the
		// callbacks have set.
		btnFinishKS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnChooseQuestionListener.onFinishTest(listQuestion);
			}
		});
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned as its key.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return listQuestion.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// The key object is the page view itself, so identity is enough.
		return (view == object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt, never reused. Each notifyDataSetChanged destroys and re-creates every
		// live page from the current question state, which is how a tap redraws its rows.
		return POSITION_NONE;
	}

	/**
	 * Builds one row per option. A saved answer arrives as a JSON array of option ids and replaces
	 * the answer list. A parse failure is only logged and leaves the earlier list in place.
	 */
	private void setUpDataOptionAnswer(final LinearLayout layout,
			final QuestionInfo mQuestionInfo, final int position) {
		layout.removeAllViews();
		if (mQuestionInfo.getAnswerInfo() != null
				&& mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>() {
				}.getType();
				List<String> list = gson.fromJson(mQuestionInfo
						.getAnswerInfo().getAnswerJson(), type);
				mQuestionInfo.getAnswerInfo().setAnswer(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mQuestionInfo.getTestAnswer() != null
				&& mQuestionInfo.getTestAnswer().size() > 0) {
			if (mQuestionInfo.getAnswerInfo() != null
					&& mQuestionInfo.getAnswerInfo().getAnswer() != null
					&& mQuestionInfo.getAnswerInfo().getAnswer().size() > 0) {
				// Marks saved choices. Saved ids ["b"] with options a, b, c set only b's flag.
				// Flags that are already true stay true, because nothing here clears them.
				for (int j = 0; j < mQuestionInfo.getTestAnswer().size(); j++) {
					for (int k = 0; k < mQuestionInfo.getAnswerInfo()
							.getAnswer().size(); k++) {
						if (mQuestionInfo.getTestAnswer().get(j).getId()
								.equals(mQuestionInfo.getAnswerInfo()
										.getAnswer().get(k))) {
							mQuestionInfo.getTestAnswer().get(j).setCheck(true);
						}
					}
				}
			}
			for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
				ItemOptionTestAnswers itemOptionTestAnswers = new ItemOptionTestAnswers(
						mContext, i, new OnChooseAnswerListener() {
							@Override
							public void onChooseAnswer(boolean isCheck, int pos) {
								// One-choice, true/false and yes/no act like radio buttons: every
								// flag is cleared, then only the tapped row takes the new state.
								// Tapping row 2 while row 0 is checked leaves just row 2 checked.
								// Multi-choice flips only the tapped row. Any other type changes
								// no flag but is still posted.
								if (mQuestionInfo.getType().equals(
										Constants.THI_ONE_CHOICE)
										|| mQuestionInfo
												.getType()
												.equals(Constants.THI_TRUE_FALSE)
										|| mQuestionInfo.getType().equals(
												Constants.THI_YES_NO)) {
									for (int j = 0; j < mQuestionInfo
											.getTestAnswer().size(); j++) {
										mQuestionInfo.getTestAnswer().get(j)
												.setCheck(false);
									}
									mQuestionInfo.getTestAnswer().get(pos)
											.setCheck(isCheck);
								} else if (mQuestionInfo.getType().equals(
										Constants.THI_MULTI_CHOICE)) {
									mQuestionInfo.getTestAnswer().get(pos)
											.setCheck(isCheck);
								}
								// Replacing the saved JSON means a rebuild no longer restores the
								// server's stored ids over the flags just set. The catch covers a
								// question with no answer info.
								try {
									mQuestionInfo.getAnswerInfo()
											.setAnswerJson("");
									listQuestion.get(position).setTestAnswer(
											mQuestionInfo.getTestAnswer());
									listQuestion.get(position).setAnswerInfo(
											mQuestionInfo.getAnswerInfo());
								} catch (Exception e) {
									e.printStackTrace();
								}
								updateOptionAnswer(mQuestionInfo);
								// Re-creates every page, so each row redraws from the updated
								// flags.
								notifyDataSetChanged();
							}
						});
				itemOptionTestAnswers.setData(mQuestionInfo);
				layout.addView(itemOptionTestAnswers);
			}
		}
	}

	/**
	 * Saved blanks arrive as a JSON array of id/ans objects. Each blank row is prefilled from the
	 * first entry whose id equals its test answer's id.
	 */
	private void setUpDataFillBlank(final LinearLayout layout,
			final int position) {
		final QuestionInfo mQuestionInfo = listQuestion.get(position);
		if (mQuestionInfo.getAnswerInfo() != null
				&& mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<AnswerFillBlankInfo>>() {
				}.getType();
				List<AnswerFillBlankInfo> list = gson.fromJson(mQuestionInfo
						.getAnswerInfo().getAnswerJson(), type);
				mQuestionInfo.getAnswerInfo().setAnswerFillBlank(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		layout.removeAllViews();
		if (mQuestionInfo.getTestAnswer() != null
				&& mQuestionInfo.getTestAnswer().size() > 0) {
			for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
				final int index = i;
				ItemFillBlank itemFillBlank = new ItemFillBlank(mContext, i,
						new OnAnswerFillBlankListener() {
							@Override
							public void onAnswer(String answer) {
								// Typed text goes straight into the test answer that the save
								// button posts. An empty string is ignored, so clearing a field
								// keeps the last non-empty text in the model.
								if (!answer.equals("")) {
									listQuestion.get(position).getTestAnswer()
											.get(index).setAnswer(answer);
								}
							}
						});
				if (mQuestionInfo.getAnswerInfo() != null
						&& mQuestionInfo.getAnswerInfo()
								.getAnswerFillBlank() != null
						&& mQuestionInfo.getAnswerInfo()
								.getAnswerFillBlank().size() > 0) {
					for (int j = 0; j < mQuestionInfo.getAnswerInfo()
							.getAnswerFillBlank().size(); j++) {
						if (mQuestionInfo.getTestAnswer().get(i).getId()
								.equals(mQuestionInfo.getAnswerInfo()
										.getAnswerFillBlank().get(j).getId())) {
							itemFillBlank.setData(mQuestionInfo
									.getAnswerInfo().getAnswerFillBlank()
									.get(j).getAns());
							break;
						}
					}
				}
				layout.addView(itemFillBlank);
			}
		}
	}

	/**
	 * llMatchAnswer gets one tile per test answer and llMatchQuestion one row per answer option. A
	 * row reports its key with the chosen answer's id. On restore, the key is compared with the
	 * option's id.
	 */
	private void setUpMatchingQuestion(final LinearLayout llMatchAnswer,
			final LinearLayout llMatchQuestion, final int position) {
		final QuestionInfo mQuestionInfo = listQuestion.get(position);
		if (mQuestionInfo.getAnswerInfo() != null
				&& mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<AnswerMatchingInfo>>() {
				}.getType();
				List<AnswerMatchingInfo> list = gson.fromJson(mQuestionInfo
						.getAnswerInfo().getAnswerJson(), type);
				mQuestionInfo.getAnswerInfo().setAnswerMatching(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		llMatchAnswer.removeAllViews();
		llMatchQuestion.removeAllViews();
		// Built fresh every time the page is instantiated. listOptions holds answers not yet
		// matched and listAnswer holds the matched key/answer pairs, starting from the pairs the
		// question holds (the saved ones at first). Both lists are sent whole on every change.
		final List<AnswerInfo> listOptions = new ArrayList<>();
		final List<AnswerMatchingInfo> listAnswer = new ArrayList<>();
		if (mQuestionInfo.getAnswerInfo() == null)
			mQuestionInfo.setAnswerInfo(new UpdateAnswerInfo());
		if (mQuestionInfo.getAnswerInfo().getAnswerMatching() != null)
			listAnswer.addAll(mQuestionInfo.getAnswerInfo().getAnswerMatching());
		// The question keeps listAnswer, so a rebuilt page starts from the pairs made so far.
		mQuestionInfo.getAnswerInfo().setAnswerJson(null);
		mQuestionInfo.getAnswerInfo().setAnswerMatching(listAnswer);
		if (mQuestionInfo.getTestAnswer() != null
				&& mQuestionInfo.getTestAnswer().size() > 0) {
			for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
				ItemMatchingAnswer itemMatchingAnswer = new ItemMatchingAnswer(
						mContext, i, mQuestionInfo.getTestAnswer().get(i),
						new OnUnMatchingListener() {
							@Override
							public void onUnMatchingListener(
									AnswerInfo answerInfo) {
								// The freed answer goes back to the options. Its pair, found by
								// the answer's id, is dropped; if no pair holds it, only the
								// options change. Both lists are then posted.
								listOptions.add(answerInfo);
								boolean isCheck = false;
								int index = -1;
								for (int j = 0; j < listAnswer.size(); j++) {
									if (listAnswer.get(j).getData().getId()
											.equals(answerInfo.getId())) {
										isCheck = true;
										index = j;
										break;
									}
								}
								if (isCheck) {
									listAnswer.remove(index);
								}
								updateAnswerMatching(mQuestionInfo, listAnswer,
										listOptions);
							}
						});
				llMatchAnswer.addView(itemMatchingAnswer);
				// Every answer starts as an option. The restore loop below removes the ones that
				// are already paired.
				listOptions.add(mQuestionInfo.getTestAnswer().get(i));
			}
		}
		if (mQuestionInfo.getTestAnswerOption() != null
				&& mQuestionInfo.getTestAnswerOption().size() > 0) {
			for (int i = 0; i < mQuestionInfo.getTestAnswerOption().size(); i++) {
				ItemMatchingQuestion itemMatchingQuestion = new ItemMatchingQuestion(
						mContext, new OnMatchingListener() {
							@Override
							public void onMatchingListener(String key,
									String id) {
								AnswerMatchingInfo matchingInfo = new AnswerMatchingInfo();
								matchingInfo.setKey(key);
								// An answer moved from another row leaves that row's pair.
								for (int i = 0; i < listAnswer.size(); i++) {
									if (listAnswer.get(i).getData().getId().equals(id)) {
										listAnswer.remove(i);
										break;
									}
								}
								// Looks up the answer object by id to use as the pair's data. The
								// pair is appended, so pairs keep the order in which they were
								// made.
								for (int i = 0; i < mQuestionInfo
										.getTestAnswer().size(); i++) {
									if (mQuestionInfo.getTestAnswer().get(i)
											.getId().equals(id)) {
										matchingInfo
												.setData(mQuestionInfo.getTestAnswer().get(i));
										break;
									}
								}
								listAnswer.add(matchingInfo);
								boolean isCheck = false;
								int index = -1;
								// The matched answer leaves the options if it is still there. An
								// answer moved from another row was already removed when it was
								// first matched.
								for (int j = 0; j < listOptions.size(); j++) {
									if (listOptions.get(j).getId()
											.equals(id)) {
										isCheck = true;
										index = j;
										break;
									}
								}
								if (isCheck) {
									listOptions.remove(index);
								}
								updateAnswerMatching(mQuestionInfo, listAnswer,
										listOptions);
							}
						});
				itemMatchingQuestion.setData(mQuestionInfo
						.getTestAnswerOption().get(i));
				// The answer of a pair made before goes on its row and out of the options.
				for (AnswerMatchingInfo pair : listAnswer) {
					if (!pair.getKey().equals(mQuestionInfo.getTestAnswerOption().get(i).getId()))
						continue;
					for (int j = 0; j < listOptions.size(); j++) {
						if (listOptions.get(j).getId().equals(pair.getData().getId())) {
							// Tiles were added in test-answer order, so the removed answer's index
							// in the test answers is its tile's child index. Its title view moves
							// into this row's rlAddAnswer. Removing the answer from listOptions
							// keeps it out of the posted options. For example, a pair keyed to
							// option k2 with answer a3 moves a3's title under row k2.
							View tile = llMatchAnswer.getChildAt(mQuestionInfo.getTestAnswer()
									.indexOf(listOptions.remove(j))).findViewById(R.id.tvTitle);
							((ViewGroup) tile.getParent()).removeView(tile);
							((ViewGroup) itemMatchingQuestion.findViewById(R.id.rlAddAnswer)).addView(tile);
							break;
						}
					}
				}
				llMatchQuestion.addView(itemMatchingQuestion);
			}
		}
	}

	/**
	 * Fills the spinner with a placeholder whose id is DEFAULT_ID, followed by the test answers,
	 * so answer j sits at spinner position j + 1.
	 */
	public void setUpPullDownAnswer(Spinner spinner,
			final QuestionInfo mQuestionInfo) {
		if (mQuestionInfo.getAnswerInfo() != null
				&& mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>() {
				}.getType();
				List<String> list = gson.fromJson(mQuestionInfo
						.getAnswerInfo().getAnswerJson(), type);
				mQuestionInfo.getAnswerInfo().setAnswer(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mQuestionInfo.getTestAnswer() != null
				&& mQuestionInfo.getTestAnswer().size() > 0) {
			List<AnswerInfo> list = new ArrayList<>();
			AnswerInfo answerInfo = new AnswerInfo();
			answerInfo.setId("DEFAULT_ID");
			answerInfo.setContent(" --- Chọn đáp án đúng ---");
			list.add(answerInfo);
			list.addAll(mQuestionInfo.getTestAnswer());
			if (list.size() == 0) {
				list = new ArrayList<>();
				AnswerInfo info = new AnswerInfo();
				info.setContent("Không có dữ liệu");
				list.add(info);
			}
			final SpinPullDownAdapter answerAdapter = new SpinPullDownAdapter(
					mContext, android.R.layout.simple_spinner_item, list);
			answerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(answerAdapter);
			// The spinner can report a selection without a user action, such as its first position
			// on layout or the restore below. At position 0 that is the placeholder.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					AnswerInfo answerInfo = answerAdapter.getItem(position);
					// Picking the placeholder row sends nothing. A real pick checks only the
					// chosen option, then sends the checked id.
					if (!answerInfo.getId().equals("DEFAULT_ID")) {
						for (int i = 0; i < mQuestionInfo.getTestAnswer()
								.size(); i++) {
							mQuestionInfo.getTestAnswer().get(i)
									.setCheck(mQuestionInfo.getTestAnswer().get(i).getId()
											.equals(answerInfo.getId()));
						}
						// The pick becomes the answer a rebuilt page selects, in place of the saved
						// one, which it would otherwise select and send again.
						if (mQuestionInfo.getAnswerInfo() == null)
							mQuestionInfo.setAnswerInfo(new UpdateAnswerInfo());
						mQuestionInfo.getAnswerInfo().setAnswerJson(null);
						mQuestionInfo.getAnswerInfo().setAnswer(Collections.singletonList(answerInfo.getId()));
						updateOptionAnswer(mQuestionInfo);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapter) {
				}
			});
			// Restores the saved pick. The offset of one skips the placeholder, so a saved id
			// matching answer 0 selects position 1. If several saved ids match, the last match
			// wins.
			if (mQuestionInfo.getAnswerInfo() != null
					&& mQuestionInfo.getAnswerInfo().getAnswer() != null
					&& mQuestionInfo.getAnswerInfo().getAnswer().size() > 0) {
				for (int j = 0; j < mQuestionInfo.getTestAnswer().size(); j++) {
					for (int k = 0; k < mQuestionInfo.getAnswerInfo()
							.getAnswer().size(); k++) {
						if (mQuestionInfo.getTestAnswer().get(j).getId()
								.equals(mQuestionInfo.getAnswerInfo()
										.getAnswer().get(k))) {
							spinner.setSelection(j + 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts the ids of the checked options. With no network it returns without sending and without
	 * notice, while the local flags keep the change. Checked a and c give "answer": ["a","c"].
	 * dataAnswer is that object turned into a string, so the body carries JSON as text, with
	 * startTime, time and status sent empty.
	 */
	private void updateOptionAnswer(final QuestionInfo mQuestionInfo) {
		if (!Utils.isNetworkAvailable(mContext)) {
			return;
		}
		try {
			JsonArray jsAnswers = new JsonArray();
			for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
				if (mQuestionInfo.getTestAnswer().get(i).isCheck()) {
					jsAnswers.add(mQuestionInfo.getTestAnswer().get(i).getId());
				}
			}
			JsonObject jsDataAnswers = new JsonObject();
			jsDataAnswers.addProperty("questionId", mQuestionInfo.getId());
			jsDataAnswers.addProperty("startTime", "");
			jsDataAnswers.addProperty("time", "");
			jsDataAnswers.addProperty("status", "");
			jsDataAnswers.add("answer", jsAnswers);
			JsonObject jsBody = new JsonObject();
			jsBody.addProperty("questionId", mQuestionInfo.getId());
			jsBody.addProperty("dataAnswer",
					jsDataAnswers.toString());
			onUpdateAnswer(mQuestionInfo, jsBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts every blank as {id, ans}, filled or not. A blank never typed into sends whatever
	 * answer its test answer already holds. The same offline rule as for options applies.
	 */
	private void updateAnswerFillBlank(final QuestionInfo mQuestionInfo) {
		if (!Utils.isNetworkAvailable(mContext)) {
			return;
		}
		try {
			JsonArray jsAnswers = new JsonArray();
			for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
				JsonObject jsObject = new JsonObject();
				jsObject.addProperty("id", mQuestionInfo.getTestAnswer().get(i)
						.getId());
				jsObject.addProperty("ans",
						mQuestionInfo.getTestAnswer().get(i).getAnswer());
				jsAnswers.add(jsObject);
			}
			JsonObject jsDataAnswers = new JsonObject();
			jsDataAnswers.addProperty("questionId", mQuestionInfo.getId());
			jsDataAnswers.addProperty("startTime", "");
			jsDataAnswers.addProperty("time", "");
			jsDataAnswers.addProperty("status", "");
			jsDataAnswers.add("answer", jsAnswers);
			JsonObject jsBody = new JsonObject();
			jsBody.addProperty("questionId", mQuestionInfo.getId());
			jsBody.addProperty("dataAnswer",
					jsDataAnswers.toString());
			onUpdateAnswer(mQuestionInfo, jsBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current pairs as answer and the unmatched answers as option. If building either
	 * array throws, the inner catch lets the body go out without those two fields.
	 */
	private void updateAnswerMatching(final QuestionInfo mQuestionInfo,
			List<AnswerMatchingInfo> listAnswer, List<AnswerInfo> listOptions) {
		if (!Utils.isNetworkAvailable(mContext)) {
			return;
		}
		try {
			JsonObject jsDataAnswers = new JsonObject();
			jsDataAnswers.addProperty("questionId", mQuestionInfo.getId());
			jsDataAnswers.addProperty("startTime", "");
			jsDataAnswers.addProperty("time", "");
			jsDataAnswers.addProperty("status", "");
			try {
				Gson gson = new Gson();
				JsonArray answerJsonArray = gson.toJsonTree(listAnswer,
						new TypeToken<List<AnswerMatchingInfo>>() {
						}.getType()).getAsJsonArray();
				JsonArray optionJsonArray = gson.toJsonTree(listOptions,
						new TypeToken<List<AnswerInfo>>() {
						}.getType()).getAsJsonArray();
				jsDataAnswers.add("answer", answerJsonArray);
				jsDataAnswers.add("option", optionJsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonObject jsBody = new JsonObject();
			jsBody.addProperty("questionId", mQuestionInfo.getId());
			jsBody.addProperty("dataAnswer",
					jsDataAnswers.toString());
			onUpdateAnswer(mQuestionInfo, jsBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the answer to the server and broadcasts the question on success.
	 */
	private void onUpdateAnswer(final QuestionInfo mQuestionInfo,
			JsonObject jsBody) {
		// The URL is the UpdateAnswer endpoint plus "/" and the question's test id. The bearer
		// token is read from the application instance each time a call is made.
		Application application = Application.getInstance();
		Ion.with(mContext)
				.load("POST",
						Utils.getApiUrl(Webservice.UpdateAnswer) + "/"
								+ mQuestionInfo.getTestId())
				.addHeader("Authorization",
						"Bearer " + application.access_token)
				.setJsonObjectBody(jsBody)
				.as(Response.class)
				.setCallback(new FutureCallback<Response>() {

					@Override
					public void onCompleted(Exception e, Response response) {
						// Only a status of "true" counts as success. A transport error (e) or any
						// other status shows the error, without a retry.
						if (response != null
								&& response.getStatus().equals("true")) {
							// Receivers registered locally for UPDATE_TEST_TOTALTIME get the whole
							// question as a Serializable extra under that same key.
							Intent intent = new Intent(
									Constants.UPDATE_TEST_TOTALTIME);
							Bundle bundle = new Bundle();
							bundle.putSerializable(
									Constants.UPDATE_TEST_TOTALTIME,
									mQuestionInfo);
							intent.putExtras(bundle);
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(intent);
						} else {
							// A failed save leaves the local answer state as it is, so the user's
							// choice is still shown.
							Toast.makeText(mContext, R.string.connect_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
