/*
 * Shows a tappable body diagram for a symptom self-check and opens SymptomListActivity for the
 * part the user taps. Two radio groups choose sex and side, and their checked-change listeners
 * record the choice in sexFlag, direcFlag and sexValue. The radio buttons' click listeners then
 * call showView, which swaps in one of four diagram layouts. inflateView inflates those layouts
 * off the main thread, and a sequence counter lets only the newest request reach the container.
 * Each diagram's init method wires its body-part images to send a bodyPart code and the current
 * sexValue through one shared Intent.
 */
package com.hk1949.gdp.id.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelfDiagnosisFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Filled by the generated view binder during initViews; holds the body diagram currently
     * shown.
     */
    ViewGroup viewContainer;
    /**
     * Looked up inside viewMain in initViews. selectChanged attaches its listeners to these, so
     * they must be assigned before it runs.
     */
    public RadioGroup rgSex, rgDirection;
    /**
     * Assigned by selectChanged, not at declaration, and then given this fragment as click
     * listener in initViews.
     */
    private RadioButton rbMale, rbFemale, rbPositive, rbOpposite;
    public View viewMain;
    /**
     * 0 for male and 1 for female. It is set by the sex group's listener and read by showView.
     */
    int sexFlag = 0;
    /**
     * Set by the direction group's listener; when it is 1, showView picks one of the layouts whose
     * name ends in 2.
     */
    int direcFlag = 0;// 方向标签 0正面，1背面
    /**
     * Sent as the sexValue extra on every launch. The listeners read the field at click time, so
     * they always send the current selection rather than the value at wiring time.
     */
    String sexValue = "男";
    /**
     * One Intent is reused by every body-part listener. putExtra replaces the earlier value under
     * the same key, so each launch carries the bodyPart and sexValue of the current tap.
     */
    Intent intent = new Intent();
    /**
     * The sex and direction of the diagram last requested. Both start at 0 to match the male
     * layout that initViews adds, so showView skips a reload for that starting choice.
     */
    int curSexId = 0;
    int curDirectionId = 0;
    /**
     * Incremented on every inflateView call. A finished inflation is used only if no newer one has
     * started since.
     */
    private int inflateSeq = 0;

    @Override
    public void initViews() {
        // The root view must be set before binding, because the binder looks up viewContainer in
        // rootView; without it, the addView below would have no container.
        setRootView(inflate(R.layout.fragment_self_diagnosis));
        ButterKnife.bind(this, rootView);
        // The first diagram is inflated synchronously here, and it matches the 0/0 start values of
        // curSexId and curDirectionId.
        View view = inflate(R.layout.fragment_self_diagnosis_male1);
        viewContainer.addView(view);
        initViewMale1(view);

        viewMain = findViewById(R.id.viewMain);

        rgSex = (RadioGroup) viewMain.findViewById(R.id.rgSex);
        rgDirection = (RadioGroup) viewMain.findViewById(R.id.rgDirection);

        // Must run before the setOnClickListener calls below, because it is what assigns the four
        // radio button fields.
        selectChanged(viewMain);

        // A compound button toggles its checked state before it calls its click listener, so the
        // group listeners have already updated the flags when onClick reads them.
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        rbPositive.setOnClickListener(this);
        rbOpposite.setOnClickListener(this);
        // The toolbar's right image opens the symptom list with only sexValue and no bodyPart
        // extra. It builds a fresh Intent rather than using the shared field.
        getBaseActivity().setRightImg(R.drawable.fenlei, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Recycles the bitmap behind the image view when there is one that has not already been
     * recycled. The drawable is cast to BitmapDrawable, so this applies only to views that show a
     * bitmap.
     */
    private void releaseImageViewResouce(ImageView imageView) {
        if(imageView != null){
            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    /**
     * Wires the ten tappable parts of the diagram shown for sexFlag 0 and direcFlag 0. Each
     * listener sets the target class and both extras on the shared intent before starting it; for
     * example, a head tap sends bodyPart "02" with the current sexValue.
     */
    private void initViewMale1(View view) {
        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setClass is repeated in every listener because the intent is shared and may
                // still hold whatever a previous tap set.
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("bodyPart", "08");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivWaist).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "14");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBelly).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "12");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivEngender).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "16");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivChest).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "11");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Wires the male diagram shown when direcFlag is 1. Its eight parts add back ("13") and hips
     * ("15") and leave out the chest, waist, belly and engender IDs used on the other side.
     */
    private void initViewMale2(View view) {
        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() { // 背

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "13");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("bodyPart", "09");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        // On this layout the hips view has the ID hips, while the female back diagram uses ivHips.
        // Both send code "15".
        view.findViewById(R.id.hips).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "15");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the same ten parts and codes as initViewMale1, so a tap on a given part sends the same
     * bodyPart for both sexes and only sexValue differs.
     */
    private void initViewFemale1(View view) {
        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivChest).setOnClickListener(new View.OnClickListener() {  // 胸

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "11");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("bodyPart", "09");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivWaist).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "14");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBelly).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "12");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivEngender).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "16");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Back-side female diagram with the same eight parts and codes as initViewMale2. Here the hips
     * view is found by ivHips.
     */
    private void initViewFemale2(View view) {
        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "13");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHips).setOnClickListener(new View.OnClickListener() {  // 臀部

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "15");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the four radio buttons inside the given view and installs check listeners that keep
     * sexFlag, sexValue and direcFlag in step with the selection. It does not change the diagram;
     * onClick does that.
     */
    private void selectChanged(View view) {
        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        rbPositive = (RadioButton) view.findViewById(R.id.rbPositive);
        rbOpposite = (RadioButton) view.findViewById(R.id.rbOpposite);

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both buttons are set explicitly on each change. Any other ID, such as -1 when
                // the group is cleared, leaves the flags as they were.
                switch (checkedId) {
                    case R.id.rbFemale:
                        rbMale.setChecked(false);
                        rbFemale.setChecked(true);
                        sexFlag = 1;
                        sexValue = "女";
                        break;
                    case R.id.rbMale:
                        rbMale.setChecked(true);
                        rbFemale.setChecked(false);
                        sexFlag = 0;
                        sexValue = "男";
                        break;
                }
            }
        });

        rgDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Choosing the opposite side sets direcFlag to 1, so the next showView loads a
                    // back layout, for example female2 when sexFlag is 1.
                    case R.id.rbOpposite:
                        rbPositive.setChecked(false);
                        rbOpposite.setChecked(true);
                        direcFlag = 1;
                        break;
                    case R.id.rbPositive:
                        rbPositive.setChecked(true);
                        rbOpposite.setChecked(false);
                        direcFlag = 0;
                        break;
                }
            }
        });


    }

    /**
     * Inflates layoutId on the IO scheduler and hands the view to callBack on the main thread,
     * showing a progress dialog meanwhile. The number captured in seq is compared with inflateSeq
     * on delivery. If requests 3 and 4 are both pending and 3 finishes last, its view is dropped
     * because inflateSeq is already 4.
     */
    private void inflateView(final int layoutId, final InflateViewCallBack callBack) {
        final int seq = ++inflateSeq;
        Observable.create(
                new Observable.OnSubscribe<View>() {
                    @Override
                    public void call(Subscriber<? super View> subscriber) {
                        View view = inflate(layoutId);
                        subscriber.onStart();
                        subscriber.onNext(view);
                        subscriber.onCompleted();
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<View>() {

                    @Override
                    public void onStart() {
                        // Observable.subscribe calls this on the thread that called inflateView
                        // before the work is scheduled, so the dialog shows first.
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onCompleted() {
                        // Delivered on the main thread after onNext, so the dialog closes once the
                        // view has been handled, whether it was used or dropped as stale.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(View view) {
                        // The container was already emptied by showView, so only the newest
                        // requested view gets added and wired.
                        if (callBack != null && seq == inflateSeq) {
                            callBack.getView(view);
                        }
                    }
                })
        ;
    }

    /**
     * Replaces the diagram with the one for the given sex and direction: 0/0 loads male1, 0/1
     * male2, 1/0 female1 and 1/1 female2, each with its matching init method. For example,
     * choosing female and then the opposite side calls showView(1, 0) and then showView(1, 1),
     * which ends on female2.
     */
    private void showView(int sexFlag, int direcFlag) {
        // Clicking the combination already shown does nothing, so it starts no inflation and shows
        // no progress dialog.
        if (curSexId == sexFlag && curDirectionId == direcFlag) {
            return;
        }
        // The requested IDs are recorded before inflation finishes, so a repeat click on the same
        // choice while it loads is also ignored.
        curSexId = sexFlag;
        curDirectionId = direcFlag;
        View old = viewContainer.getChildAt(0);
        // The old diagram is removed at once. The container stays empty until the background
        // inflation delivers the new view.
        viewContainer.removeAllViews();
        if (sexFlag == 0) {
            if (direcFlag == 0) {
                inflateView(R.layout.fragment_self_diagnosis_male1, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        viewContainer.addView(view);
                        initViewMale1(view);
                    }
                });

            } else if (direcFlag == 1) {
                inflateView(R.layout.fragment_self_diagnosis_male2, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        viewContainer.addView(view);
                        initViewMale2(view);
                    }
                });
            }
        } else if (sexFlag == 1) {
            if (direcFlag == 0) {
                inflateView(R.layout.fragment_self_diagnosis_female1, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        viewContainer.addView(view);
                        initViewFemale1(view);
                    }
                });
            } else if (direcFlag == 1) {
                inflateView(R.layout.fragment_self_diagnosis_female2, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        viewContainer.addView(view);
                        initViewFemale2(view);
                    }
                });
            }
        }
    }

    /**
     * All four buttons do the same thing: they reload the diagram from the flags that the group
     * listeners have just set. The check listeners only record state, and this click is what
     * starts the swap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbMale:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbFemale:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbPositive:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbOpposite:
                showView(sexFlag, direcFlag);
                break;
        }
    }

    /**
     * Empty override; this fragment does all of its set-up in initViews.
     */
    @Override
    public void initRQs() {

    }

    /**
     * Receives a view inflated by inflateView. Each showView branch supplies one that adds the
     * view to viewContainer and wires its body parts.
     */
    interface InflateViewCallBack {
        void getView(View view);
    }
}
