/*
 * Static helpers over exam-item lists: they group category entries under two-character parent
 * codes, choose which package items go into an order, sum promotional prices, and drop recommended
 * items from a service. Each method builds and returns a new list or a new total instead of
 * changing the list it is given.
 */
package com.hk1949.gdp.physicalexam.business.process;

import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemProcessor {

    /**
     * The code treats a class code of exactly this length as a top-level category and any longer
     * code as an item beneath one; for example "01" is a category and "0101" is an item.
     */
    public static final Integer TYPE_NORMAL = 2;

    /**
     * 根据检验项目的分类编码长度，判断检验项目是否为normal
     * */
    public static boolean isNormal(int length){
        return length==TYPE_NORMAL;
    }

    /**
     * 按分类编码将检验项目归类
     * */
    public static List<ExamProjectCategory> getClassName(List<ExamProjectCategory> categoryList){
        List<ExamProjectCategory> list = new ArrayList<>();
        for(ExamProjectCategory examProjectCategory : categoryList){
            ExamProjectCategory temp = new ExamProjectCategory();
            // A fresh category is created for every input entry, but it goes into the result only
            // when the entry's own code has length 2. For example, code "01" is kept and "0101" is
            // not.
            if(PhysicalItemProcessor.isNormal(examProjectCategory.getClassCode().length())){
                list.add(temp);
            }
            // A child is added to the fresh category only when its code begins with the parent's
            // code and is longer than 2. For parent "01", child "0103" is added, "0201" is skipped
            // for its prefix, and "01" is skipped for its length.
            for(ExamProjectChild child : examProjectCategory.getChildList()){//遍历所有检验项目
                if(child.getClassCode().startsWith(examProjectCategory.getClassCode())){
                    if(child.getClassCode().length() > PhysicalItemProcessor.TYPE_NORMAL){
                        //如果是检查项目分类下的子项目
                        temp.getChildList().add(child);//将检验项目归类
                    }
                }
            }
        }

        return list;
    }

    /**
     * 将一个套餐中的所有项目拆分，即从一个套餐中筛选出被选中的检验项目用于生成体检订单详情
     * @param physicalItemList 选中的体检项目
     * */
    public static List<PhysicalItem> getPhysicalItemsForOrder(List<PhysicalItem> physicalItemList){
        List<PhysicalItem> actualPhysicalItem = new ArrayList<>();
        // Null input yields an empty list instead of an exception.
        if(physicalItemList == null)
            return actualPhysicalItem;

        for(int i=0; i<physicalItemList.size(); i++){
            PhysicalItem physicalItem = physicalItemList.get(i);
            // Ordinary items and gift items always go into the order; recommended items go in only
            // when selected. An item flagged as both gift and recommended is kept through the gift
            // branch, so its selection is never checked.
            if(!physicalItem.isPresentSign() && !physicalItem.isRecommendSign()){//如果是普通项目
                //普通项目直接计入订单详情
                actualPhysicalItem.add(physicalItem);
            }else if(physicalItem.isPresentSign()){//如果是赠送项目
                //赠送项目直接计入订单详情
                actualPhysicalItem.add(physicalItem);
            }else {//如果是推荐项目
                //只有选中的项目才会计入订单详情
                if(physicalItem.isSelected()){
                    actualPhysicalItem.add(physicalItem);
                }
            }
        }

        return actualPhysicalItem;
    }

    /**
     * Sums getPricePromote over every item, whatever its flags; a null or empty list gives 0. For
     * example, items at 120 and 35.5 give 155.5.
     */
    public static double getPriceOfItems(List<PhysicalItem> physicalItemList){
        double totalPrice = 0;
        if(physicalItemList == null)
            return totalPrice;
        for(int i=0; i<physicalItemList.size(); i++){
            totalPrice += physicalItemList.get(i).getPricePromote();
        }
        return totalPrice;
    }

    /**
     * 获取项目列表中所有的非推荐项目
     * @param service 项目列表
     * */
    public static List<PhysicalItem> getNonRecommentItems(PhysicalExamService service){
        List<PhysicalItem> actualPhysicalItem = new ArrayList<>();
        // A null service and a null group list both give an empty list.
        if(service == null || service.getPhysicalPackageGroupList()==null)
            return actualPhysicalItem;

        // Only the recommended flag is tested, so ordinary items and gift items both pass.
        for(PhysicalItem physicalItem : service.getPhysicalPackageGroupList()){
            //只保留非推荐项目
            if(!physicalItem.isRecommendSign()) {
                actualPhysicalItem.add(physicalItem);
            }
        }

        return actualPhysicalItem;
    }
}
