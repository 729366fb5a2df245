/*
 * Shows exam packages grouped by exam type, with a header row before each group and a compact row
 * for each package. PhysicalExamProcessor turns the raw list into two derived lists.
 * classifyPackages is a flat list in which header positions also hold an entry, whose type label
 * the header shows. typeLabelIndices lists the positions in that flat list to draw as headers.
 * Both are rebuilt from the raw list in the constructor and in notifyDataSetChanged.
 * getItemViewType picks the row kind by looking the position up in typeLabelIndices, and getView
 * sends it to the matching builder. Package rows report taps to an OnPackagesListener, while
 * header rows take no taps.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.PictureHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhysicalPackageSimpleAdapter extends BaseAdapter {
    private Context context;
    /**
     * 原始套餐数据
     */
    private List<PhysicalExamService> unclassifyPackages;

    /**
     * 按体检类型分类好的数据
     */
    private List<PhysicalExamService> classifyPackages;
    /**
     * Positions in classifyPackages to draw as type headers; stays null together with
     * classifyPackages when the adapter is given a null list.
     */
    private List<Integer> typeLabelIndices;
    private OnPackagesListener onPackagesListener;

    /**
     * These values must stay within 0 to getViewTypeCount() minus 1, because the list uses them to
     * keep separate recycled-view pools, so header and package rows are never recycled into each
     * other.
     */
    private static final int VIEW_TYPE_PACKAGES = 0;
    private static final int VIEW_TYPE_PACKAGES_TYPE = 1;

    /**
     * The raw list is kept by reference so later changes to it can be regrouped; with null, both
     * derived lists stay null and getCount reports 0.
     */
    public PhysicalPackageSimpleAdapter(Context context, List<PhysicalExamService> unclassifyPackages) {
        this.context = context;
        this.unclassifyPackages = unclassifyPackages;
        if (null != unclassifyPackages) {
            classifyPackages = PhysicalExamProcessor.getClassifyPackages(unclassifyPackages);
            typeLabelIndices = PhysicalExamProcessor.getClassifyPhysicalPackagesLabelIndex(unclassifyPackages);
        }
    }

    @Override
    public int getCount() {
        return null == classifyPackages ? 0 : classifyPackages.size();
    }

    @Override
    public Object getItem(int position) {
        // Any position, header or not, maps into classifyPackages.
        return classifyPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Changes to the raw list show only after this call regroups them. The old lists are
        // cleared before being replaced, so a list taken earlier from getClassifyPackages turns
        // empty; callers need to fetch it again. With a null raw list nothing is recomputed.
        if (null != unclassifyPackages) {
            classifyPackages.clear();
            classifyPackages = PhysicalExamProcessor.getClassifyPackages(unclassifyPackages);
            typeLabelIndices.clear();
            typeLabelIndices = PhysicalExamProcessor.getClassifyPhysicalPackagesLabelIndex(unclassifyPackages);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row kind comes from the same check the list uses to pick convertView, so a recycled
        // view always matches the builder it is sent to.
        int viewType = getItemViewType(position);
        if (VIEW_TYPE_PACKAGES_TYPE == viewType) {
            return getPackagesTypeView(position, convertView, parent);
        }
        return getPackagesView(position, convertView, parent);
    }

    private View getPackagesView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_physical_package_simple, parent, false);
            PackageViewHolder viewHolder = new PackageViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // The cast holds because convertView comes from the package-row pool, whose views carry
        // this holder.
        PackageViewHolder viewHolder = (PackageViewHolder) convertView.getTag();
        initPackagesValue(viewHolder, position);
        initPackagesEvent(viewHolder, position);
        return convertView;
    }

    /**
     * The listener is replaced on each bind; it captures position and reads classifyPackages at
     * tap time, so it reports whatever entry holds that position then.
     */
    private void initPackagesEvent(PackageViewHolder viewHolder, final int position) {
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onPackagesListener) {
                    onPackagesListener.onPackagesClick(classifyPackages.get(position));
                }
            }
        });
    }

    private View getPackagesTypeView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_physical_package_type_simple, parent, false);
            TypeViewHolder viewHolder = new TypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        TypeViewHolder viewHolder = (TypeViewHolder) convertView.getTag();
        initTypesValue(viewHolder, position);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // contains with an int autoboxes it to Integer and compares by value, in a linear scan on
        // every call.
        if (typeLabelIndices.contains(position)) {
            viewType = VIEW_TYPE_PACKAGES_TYPE;
        } else {
            viewType = VIEW_TYPE_PACKAGES;
        }
        return viewType;
    }

    private void initTypesValue(TypeViewHolder viewHolder, int position) {
        PhysicalExamService item = classifyPackages.get(position);
        // The header text is the exam type label of the entry at that position.
        viewHolder.typeName.setText(item.getPhysicalTypeLabel());
    }

    private void initPackagesValue(PackageViewHolder viewHolder, int position) {
        PhysicalExamService item = classifyPackages.get(position);
        viewHolder.pic.setImageResource(R.drawable.default_liebiao_fuwu);

        final ImageView imageView = viewHolder.pic;
        // A fresh token per bind, unlike tagging with the item: even a rebind of the same package
        // discards the earlier pending load.
        final Object loadToken = new Object();
        imageView.setTag(loadToken);
        ImageLoader.loadImage(item.getPackagePic(), ImageLoader.getCommon(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The bitmap is applied only if no newer bind has replaced the token; it is passed
                // to PictureHelper with 50dp converted to pixels as both size arguments.
                if (null != bitmap && imageView.getTag() == loadToken) {
                    Bitmap src = PictureHelper.getHalfImageFromRight(bitmap,(int) DensityUtil.fromDpToPx(50),(int)DensityUtil.fromDpToPx(50));
                    imageView.setImageBitmap(src);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        viewHolder.target.setText("适宜人群：" + item.getAppropriateCrowdLabel());
        viewHolder.name.setText(item.getPackageName());

        String originPrice = NumberUtil.formatValue(item.getPriceOrigin());
        viewHolder.originPrice.setText("¥" + originPrice);
        // setFlags overwrites all paint flags, which is why anti-aliasing is set again on the next
        // line.
        viewHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 抗锯齿
        viewHolder.originPrice.getPaint().setAntiAlias(true);
        // getPricePromote returns a boxed number, unwrapped to double before formatting.
        String actualPrice = NumberUtil.formatValue(item.getPricePromote().doubleValue());
        viewHolder.actualPrice.setText("¥" + actualPrice);
    }

    private class PackageViewHolder {
        ImageView pic;
        TextView name;
        TextView target;
        TextView originPrice;
        TextView actualPrice;

        /**
         * The whole row view, used as the tap target in initPackagesEvent.
         */
        View rootView;

        public PackageViewHolder(View rootView) {
            this.rootView = rootView;
            pic = (ImageView) rootView.findViewById(R.id.imageView);
            name = (TextView) rootView.findViewById(R.id.tvExamName);
            target = (TextView) rootView.findViewById(R.id.tvMemRange);
            originPrice = (TextView) rootView.findViewById(R.id.tvOrginPrice);
            actualPrice = (TextView) rootView.findViewById(R.id.tvActualPrice);
        }
    }

    private class TypeViewHolder {
        TextView typeName;

        public TypeViewHolder(View convertView) {
            typeName = (TextView) convertView.findViewById(R.id.type_name);
        }
    }

    /**
     * Receives the tapped entry taken from classifyPackages.
     */
    public interface OnPackagesListener {
        void onPackagesClick(PhysicalExamService packages);
    }

    public void setOnPackagesListener(OnPackagesListener onPackagesListener) {
        this.onPackagesListener = onPackagesListener;
    }

    /**
     * Returns the internal list itself, not a copy; notifyDataSetChanged clears it and replaces it
     * with a new one.
     */
    public List<PhysicalExamService> getClassifyPackages() {
        return classifyPackages;
    }
}
