/*
 * Turns an activity's rating bar, comment box and submit button into a comment form. The bar's
 * listener keeps a text label in step with the chosen score. A click on the button checks the
 * input and hands the text and score to the Comment callback set through setComment. The
 * constructor looks up all four views at once, so the activity's layout must already contain them.
 */
package com.hk1949.gdp.comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.ToastFactory;

public class PubComment {

    Activity mActivity;

    RatingBar ratingBar;
    TextView tv_rating;
    EditText et_comment_content;
    Button btn_comment;

    Comment mComment;

    public PubComment(Activity mActivity) {
        this.mActivity = mActivity;
        initViews();
    }

    private void initViews() {
        ratingBar = (RatingBar) mActivity.findViewById(R.id.doctor_ratingBar);
        tv_rating = (TextView) mActivity.findViewById(R.id.tv_rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The score is cut to its whole part, so 4.5 stars shows the four-star label. A
                // score of 0, or any value outside 1 to 5, falls to the prompt text.
                switch ((int) rating) {
                    case 1:
                        tv_rating.setText("1分 很差");
                        break;
                    case 2:
                        tv_rating.setText("2分 差");
                        break;
                    case 3:
                        tv_rating.setText("3分 一般");
                        break;
                    case 4:
                        tv_rating.setText("4分 满意");
                        break;
                    case 5:
                        tv_rating.setText("5分 非常满意");
                        break;
                    default:
                        tv_rating.setText("请评价");
                        break;
                }
            }
        });
        ratingBar.setRating(0);

        et_comment_content = (EditText) mActivity.findViewById(R.id.et_comment_content);
        btn_comment = (Button) mActivity.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: first a missing score, then text that is empty after
                // trimming. The content passed on is the untrimmed text. If no callback has been
                // set, a valid click does nothing.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(mActivity, "请评价订单", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_comment_content.getText().toString().trim())) {
                    ToastFactory.showToast(mActivity, "评价内容不能为空");
                } else if (mComment != null) {
                    mComment.comment(et_comment_content.getText().toString(), ratingBar.getRating());
                }
            }
        });
    }

    public void setComment(Comment comment) {
        this.mComment = comment;
    }

    public interface Comment {
        void comment(String content, float rating);
    }
}
