/*
 * Derives an exam order's money figures in layers. First comes the package price plus selected
 * recommended add-ons, then postage is added, then a coin-and-bonus discount is subtracted with a
 * floor at zero. getActualPrice calls getTotalPrice, which calls getOriginTotalPrice, and each of
 * them returns 0 for a null order.
 */
package com.hk1949.gdp.physicalexam.business.process;

import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;

import java.util.List;

public class PhysicalOrderProcessor {

    public static double getOriginTotalPrice(NewPhysicalExamOrder physicalOrder){
        if(physicalOrder == null){
            return 0;
        }
        double price = 0;
        //计算套餐价格
        if(physicalOrder.getPhysicalInfo() == null){
            // The package price comes from the attached package info when there is one, otherwise
            // from the order's own promotional price.
            price = physicalOrder.getPricePromote();
        }else {
            price = physicalOrder.getPhysicalInfo().getPricePromote();
        }

        //计算其他追加项目的费用
        double itemPrice = 0;
        List<PhysicalItem> physicalItemList = physicalOrder.getPhysicalOrderDetailList();
        if(physicalItemList != null){
            for(int i=0; i<physicalItemList.size(); i++){
                // Only recommended items that are also selected add to the price; other detail
                // items add nothing here.
                if(physicalItemList.get(i).isRecommendSign()){//如果是推荐项目
                    if(physicalItemList.get(i).isSelected()){//如果这个项目被选中
                        itemPrice += physicalItemList.get(i).getPricePromote();
                    }
                }
            }
        }

        return price+itemPrice;
    }

    public static double getTotalPrice(NewPhysicalExamOrder physicalOrder){
        if(physicalOrder == null){
            return 0;
        }

        double postage = 0;
        // Postage is added only when the report is to be posted; otherwise the stored postage is
        // ignored.
        if(physicalOrder.isPostReportSign()){
            postage = physicalOrder.getPostage();
        }

        return getOriginTotalPrice(physicalOrder)+postage;
    }

    public static double getActualPrice(NewPhysicalExamOrder physicalOrder) {
        if(physicalOrder == null){
            return 0;
        }

        // Worked example: package 300, plus a selected add-on of 50, plus postage of 10 gives 360.
        // A discount of 50 then leaves 310 due. Any discount above 360 yields 0, not a negative
        // amount.
        return Math.max(getTotalPrice(physicalOrder)-getDiscountPrice(physicalOrder),0);
    }

    public static double getDiscountPrice(NewPhysicalExamOrder physicalOrder){
        if(physicalOrder == null){
            return 0;
        }

        //用云币抵消的费用
        double cloudPrice = 0;
        if(physicalOrder.isUseCloud()){
            // The coin discount is the money per coin times the coin count, and it applies only
            // when coins are in use. For example, 0.1 × 200 = 20; add a bonus of 30 and the
            // discount is 50.
            cloudPrice = physicalOrder.getMoneyPerCloud()*physicalOrder.getCloudNum();
        }

        double bonusPrice = 0;
        if(physicalOrder.getLocUsedBonus() != null){
            bonusPrice = physicalOrder.getLocUsedBonus().getBonusMoney();
        }

        return cloudPrice+bonusPrice;
    }
}
