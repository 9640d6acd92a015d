/*
 * Immutable quiz or poll question: an id, a picture, the question text and six option texts, set
 * once by the constructor. There are no setters.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One quiz or poll question with up to six options; an empty option is not shown.
 */
public class ListItemQuiz {
    private String id, pic, question, opt1, opt2, opt3, opt4, opt5, opt6;

    /**
     * All nine arguments are strings, so a swapped pair still compiles; each option keeps its
     * slot, opt1 to opt6, in the order given.
     */
    public ListItemQuiz(String id, String pic, String question, String opt1, String opt2, String opt3, String opt4, String opt5, String opt6) {
        this.id = id;
        this.pic = pic;
        this.question = question;
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.opt4 = opt4;
        this.opt5 = opt5;
        this.opt6 = opt6;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getQuestion() {
        return question;
    }

    public String getOpt1() {
        return opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public String getOpt4() {
        return opt4;
    }

    public String getOpt5() {
        return opt5;
    }

    public String getOpt6() {
        return opt6;
    }
}
