/*
 * Lists the vouchers available for a set of products and lets the user pick several, without two
 * picks covering the same product. The product list string comes from the launch intent under
 * proList and is sent unchanged to the voucher query; without it nothing is requested. Each tap
 * toggles the row's check mark and updates two shared lists: positionList holds the chosen rows,
 * and proList holds the product ids those rows cover. Rows whose products overlap a choice are
 * marked not selectable through setLocSelected. Leaving by back or by the title's left button
 * returns the pick count, the summed voucher amount and the voucher ids.
 */
package com.hk1949.gdp.product.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bonus.BaseBonusActivity;
import com.hk1949.gdp.product.business.response.OnGetBonusBeanListener;
import com.hk1949.gdp.product.data.mode.BounsShopBean;
import com.hk1949.gdp.product.ui.adapter.BonusShopAdapter;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SelectBonusActivity extends BaseBonusActivity {
    private BonusShopAdapter bonusAdapter;
    private List<BounsShopBean> bonuses=new ArrayList<BounsShopBean>();
    /**
     * Raw product list passed in by the caller and forwarded unchanged to
     * queryAvailableBonusOfShop.
     */
    private String ProList;
    /**
     * Product ids covered by the chosen vouchers; an id appears once for each chosen voucher that
     * covers it.
     */
    List<Integer> proList=new ArrayList<>();
    /**
     * Indexes into bonuses of the chosen rows, in pick order. bonusTotalPrice and bonusNoId read
     * the vouchers through these indexes.
     */
    List<Integer> positionList=new ArrayList<>();
    @Override
    protected boolean getAndVerifyLaunchParams() {
        ProList=this.getIntent().getStringExtra("proList");
        // Always succeeds; a missing proList only means requestBonus sends nothing.
        return true;
    }

    @Override
    protected void initValue() {
        bonusAdapter=new BonusShopAdapter(this,bonuses);
        bonusListView.setAdapter(bonusAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        bonusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Selection state is read from the visibility of the row's check mark rather than
                // from a field, so each tap toggles whatever the row currently shows.
                ImageView iv_status=(ImageView) view.findViewById(R.id.status_select);
                final List<BounsShopBean.OrderDetailsBean> orderList=bonuses.get(position).getOrderDetails();
                final List<Integer> tempList=new ArrayList<>();
                if(iv_status.getVisibility()==View.GONE){//如果原来不可见则现在选中才可见
                    iv_status.setVisibility(View.VISIBLE);
                    positionList.add(position);
                    for (BounsShopBean.OrderDetailsBean detailsBean:orderList){
                        tempList.add(detailsBean.getProductIdNo());//保存当前点击的位置的所有代金券productID
                        proList.add(detailsBean.getProductIdNo());//把所有的代金券productID存进proList
                    }
                    // Every other voucher that shares a product with the one just chosen is marked
                    // not selectable. Example: if row 0 covers products 5 and 7 and row 2 covers
                    // 7, choosing row 0 sets row 2's locSelected to false.
                    for(int i=0;i<bonuses.size();i++){
                        if(i!=position){
                            List<BounsShopBean.OrderDetailsBean> beanList=bonuses.get(i).getOrderDetails();
                            for (BounsShopBean.OrderDetailsBean bean:beanList) {
                                if(tempList.contains(bean.getProductIdNo())){
                                    bonuses.get(i).getBonus().setLocSelected(false);
                                }
                            }
                        }
                    }


                }else if(iv_status.getVisibility()==View.VISIBLE){//点击之前已经选中则再次选中之后不可见
                    iv_status.setVisibility(View.GONE);
                    int temp=positionList.size();
                    // Removes the tapped position from positionList. After a removal, i and temp
                    // step back so the element shifted into slot i is checked too.
                    for (int i=0;i<temp;i++){//选中之后删除保存在positionList的position
                        if(positionList.get(i)!=position){

                        }else{
                            positionList.remove(i);
                            i--;
                            temp--;
                        }
                    }
                    //删除不要的productId
                    for (BounsShopBean.OrderDetailsBean detailsBeanI:orderList){

                        // For each product the deselected voucher covered, the inner loop walks
                        // proList and removes matching entries, stepping back after each removal.
                        temp = proList.size();
                        for(int i=0;i<temp;i++){
                            if(proList.get(i)==detailsBeanI.getProductIdNo()){
                                proList.remove(i);
                                i--;
                                temp--;
                            }
                        }
                    }

                    //当点击不可见的时候其他的可选代金券出现
                    for (int i=0;i<bonuses.size();i++){
                        // Each unchosen row is first made selectable again, then turned off if any
                        // of its products is still covered by a remaining choice.
                        if(!positionList.contains(i)){//当前不是选中的代金券
                            bonuses.get(i).getBonus().setLocSelected(true);//true表示可点击
                            List<BounsShopBean.OrderDetailsBean> beans=bonuses.get(i).getOrderDetails();
                            for(BounsShopBean.OrderDetailsBean bean:beans){
                                if(proList.contains(bean.getProductIdNo())){

                                    bonuses.get(i).getBonus().setLocSelected(false);
                                }
                            }
                        }
                    }
                }
                // Redraws after both branches so locSelected changes show on every row, not only
                // the tapped one.
                bonusAdapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    protected void requestBonus() {
        // The request is skipped when no product list was passed in, leaving the voucher list
        // empty.
        if(ProList!=null){
            requestBonusOfPackge();
        }
    }

    @Override
    protected void requestBonusOfPackge() {
        showProgressDialog("加载中");
        bonusRequester.queryAvailableBonusOfShop(UserManager.getInstance().getToken(this),ProList, new OnGetBonusBeanListener() {
            @Override
            public void onGetBonusSuccess(List<BounsShopBean> list) {
                hideProgressDialog();
                // Replaces the contents of the list handed to the adapter in initValue, then asks
                // the adapter to redraw.
                bonuses.clear();
                bonuses.addAll(list);
                bonusAdapter.notifyDataSetChanged();

            }

            @Override
            public void onGetBonusFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(SelectBonusActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Same result as the title's left button: the count of chosen vouchers, their summed
        // amount and their ids, all returned with RESULT_OK.
        Intent intent=new Intent();
        intent.putExtra("bonusNum",positionList.size());
        intent.putExtra("bonusTotalPrice",bonusTotalPrice());
        intent.putExtra("bonusNoId",bonusNoId());
        SelectBonusActivity.this.setResult(RESULT_OK,intent);
        finish();
    }
    /**
     * Title listener used by initEvent; its left button returns the current selection just as
     * onBackPressed does.
     */
    protected CommonTitle.OnTitleClickListener defaultOnTitleClickListener = new CommonTitle.OnTitleClickListener() {
        @Override
        public void onLeftClick() {
            Intent intent=new Intent();
            intent.putExtra("bonusNum",positionList.size());
            intent.putExtra("bonusTotalPrice",bonusTotalPrice());
            intent.putExtra("bonusNoId",bonusNoId());
            SelectBonusActivity.this.setResult(RESULT_OK,intent);
            finish();
        }

        @Override
        public void onRightClick() {

        }
    };

    /**
     * Sums getBonusMoney over the chosen rows. For example, chosen rows worth 5.0 and 10.0 give
     * 15.0, and no choice gives 0.
     */
    private double bonusTotalPrice(){
        double totalPrice = 0;
        for (int i=0;i<positionList.size();i++){
            totalPrice+=bonuses.get(positionList.get(i)).getBonus().getBonusMoney();
        }
        return totalPrice;
    }
    /**
     * Builds the voucher ids in pick order, one per entry in positionList; the array is empty when
     * nothing is chosen.
     */
    private int[] bonusNoId(){
        int[] id=new int[positionList.size()];
        for (int i=0;i<positionList.size();i++){
            id[i]=bonuses.get(positionList.get(i)).getBonus().getBonusIdNo();
        }
        return id;
    }
}
