/*
 * Static helpers that compare AssessFactor lists only by the text of getFactorContent using
 * equals. Each helper builds new lists and leaves its inputs unchanged.
 */
package com.hk1949.gdp.assessment.business.process;

import com.hk1949.gdp.assessment.data.model.AssessFactor;

import java.util.ArrayList;
import java.util.List;

public class AssessFactorProcess {
    /**
     * 将问题列表与答案列表匹配
     */
    public static List<AssessFactor>getFinishedQuestions(List<AssessFactor> questions,List<AssessFactor> answers){
        List<AssessFactor>finishedQuestions = new ArrayList<>();
        for (AssessFactor question:questions){
            for (AssessFactor answer:answers){
                if (answer.getFactorContent().equals(question.getFactorContent()))
                    finishedQuestions.add(question);
            }
        }
        return finishedQuestions;
    }

    /**
     * 将答过的问题放到问题列表最前面
     */
    public static List<AssessFactor> tst(List<AssessFactor> questions,List<AssessFactor> finishedQuestions){
        // Removes matched questions from a copy, then returns finishedQuestions followed by the
        // rest. For example, questions A,B,C with finished B gives B,A,C.
        List<AssessFactor >tmpAssessFactor =new ArrayList<>(questions);
        for (AssessFactor question:questions){
            for (AssessFactor finishedQuestion:finishedQuestions){
                if (question.getFactorContent().equals(finishedQuestion.getFactorContent()))
                    tmpAssessFactor.remove(question);
            }
        }
        List<AssessFactor> listAssessFactor = new ArrayList<AssessFactor>();
        listAssessFactor.addAll(finishedQuestions);
        listAssessFactor.addAll(tmpAssessFactor);
        tmpAssessFactor.clear();
        tmpAssessFactor.addAll(listAssessFactor);
        return listAssessFactor;
    }

    /**
     * 从第二个列表中删除内容已出现在第一个列表中的问题
     */
    public static List<AssessFactor> getUnfinishedFactors(List<AssessFactor> questions,List<AssessFactor> finishedQuestions){
        // Keeps entries of the second list whose content matches nothing in the first; for
        // example, first [A] and second [A,B] gives [B].
        List<AssessFactor>unfinishedFactors = new ArrayList<>(finishedQuestions);
        for (AssessFactor question:finishedQuestions){
            for (AssessFactor finishedQuestion:questions){
                if (question.getFactorContent().equals(finishedQuestion.getFactorContent()))
                    unfinishedFactors.remove(question);
            }
        }
        return unfinishedFactors;
    }

}
