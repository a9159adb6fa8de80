/*
 * Maps each achievement kind to the numeric codes and Android resource IDs needed to show it. The
 * nested enum ACHIEVE_TYPE stores one int index per constant, set in its constructor. Every method
 * other than getIndex is a switch on the constant. Each returns one of these: a string code, a
 * drawable ID (large or small, earned or greyed), or a string ID (the medal name, or the
 * before-share and after-share texts in earned and no-get forms). The only state is the fixed
 * index, so the methods can be called in any order. Constants without a case get a default: an
 * empty string or 0.
 */
package com.cyrero.movebond.models.me;

import com.cyrero.movebond.R;

/**
 * Serves only as a container for ACHIEVE_TYPE and has no members of its own, so callers reach the
 * enum as AchievementInfos.ACHIEVE_TYPE.
 */
public class AchievementInfos {



    /**
     * The static modifier changes nothing, since Java makes every nested enum implicitly static.
     */
    public static  enum ACHIEVE_TYPE
    {
        /**
         * Has no case in any switch below, so it gets "" from getString and 0 from every resource
         * getter.
         */
        ACH_NONE(0),
        /**
         * Indices run from 31 to 49 in declaration order, one per constant after ACH_NONE. They
         * are separate from ordinal(): NEW_COMER has ordinal 1 but index 31, and reordering the
         * constants changes ordinals but not these values.
         */
        NEW_COMER(31),
        WORKOUT_OVER_15 (32),
        SEVEN_WORKOUT_WEEK ( 33),
        SOCIAL_IDOL (34),
        WORKOUT_OVER_45 (35),
        WORKOUT_OVER_90 (36),
        PERFECT_DAY(37),
        PERFECT_WEEK(38),
        PERFECT_MONTH(39),
        NEW_MOVE_GOAL(40),
        NEW_MOVE_RECORD(41),
        LONGEST_MOVE_STREAK(42),
        BIG_MOVE_200(43),
        BIG_MOVE_300(44),
        BIG_MOVE_400(45),
        MOVE_GOAL_100(46),
        MOVE_GOAL_365(47),
        MOVE_GOAL_500(48),
        /**
         * Like ACH_NONE, this constant has no case in any switch, so every getter returns its
         * default ("" or 0) for it.
         */
        OTHERS_FALL_IN_LOVE(49),
        /**
         * The lone semicolon ends the constant list; Java requires it because a field, constructor
         * and methods follow.
         */
        ;

        /**
         * Written only by the constructor, so each constant keeps the number given in its
         * declaration.
         */
        private int index;
        /**
         * Enum constructors are implicitly private, so this runs once per constant when the enum
         * class is initialised.
         */
        ACHIEVE_TYPE(int _index)
        {
            this.index = _index;
        }
        /**
         * Returns the declared number unchanged, for example 37 for PERFECT_DAY or 0 for ACH_NONE.
         */
        public int getIndex()
        {
            return this.index;
        }
        /**
         * Returns a code from its own numbering, not the index as text. It covers 17 constants
         * with "31" to "47" in case order. Only NEW_COMER ("31") and WORKOUT_OVER_15 ("32") match
         * their index. For example, WORKOUT_OVER_45 has index 35 but returns "33", and SOCIAL_IDOL
         * has index 34 but returns "43". The two values therefore can't be computed from each
         * other.
         */
        public String getString()
        {
            switch(this)
            {
                case NEW_COMER:
                    return "31";
                case WORKOUT_OVER_15:
                    return "32";
                case WORKOUT_OVER_45:
                    return "33";
                case WORKOUT_OVER_90:
                    return "34";
                case PERFECT_DAY:
                    return "35";
                case PERFECT_WEEK:
                    return "36";
                case PERFECT_MONTH:
                    return "37";
                case NEW_MOVE_GOAL:
                    return "38";
                case NEW_MOVE_RECORD:
                    return "39";
                case BIG_MOVE_200:
                    return "40";
                case BIG_MOVE_300:
                    return "41";
                case BIG_MOVE_400:
                    return "42";
                case SOCIAL_IDOL:
                    return "43";
                case LONGEST_MOVE_STREAK:
                    return "44";
                case MOVE_GOAL_100:
                    return "45";
                case MOVE_GOAL_365:
                    return "46";
                case MOVE_GOAL_500:
                    return "47";

            }
            // ACH_NONE, SEVEN_WORKOUT_WEEK and OTHERS_FALL_IN_LOVE have no case above and end
            // here.
            return "";
        }
        /**
         * Returns the large earned-state drawable. It has 18 cases, which are the 17 coded
         * constants plus SEVEN_WORKOUT_WEEK. The other resource getters below share this same set
         * of cases.
         */
        public int getBig_Done_ImageID()
        {
            switch(this)
            {
                case NEW_COMER:
                    return R.drawable.ic_new_comer_big;
                case WORKOUT_OVER_15:
                    return R.drawable.ic_15min_workout_big;
                case WORKOUT_OVER_45:
                    return R.drawable.ic_gym_rat_big;
                case WORKOUT_OVER_90:
                    return R.drawable.ic_pushingboundaries_big;
                case PERFECT_DAY:
                    return R.drawable.ic_perfect_day_big;
                case PERFECT_WEEK:
                    return R.drawable.ic_perfect_week_big;
                case PERFECT_MONTH:
                    return R.drawable.ic_perfect_month_big;
                case NEW_MOVE_GOAL:
                    return R.drawable.ic_new_goal_big;
                case NEW_MOVE_RECORD:
                    return R.drawable.ic_move_record_big;
                case BIG_MOVE_200:
                    return R.drawable.ic_bigmove200_big;
                case BIG_MOVE_300:
                    return R.drawable.ic_bigmove300_big;
                case BIG_MOVE_400:
                    return R.drawable.ic_bigmove400_big;
                case SOCIAL_IDOL:
                    return R.drawable.ic_share_idol_big;
                case LONGEST_MOVE_STREAK:
                    return R.drawable.ic_longest_move_streak_big;
                case MOVE_GOAL_100:
                    return R.drawable.ic_top_athlete_big;
                case MOVE_GOAL_365:
                    return R.drawable.ic_terminator_big;
                case MOVE_GOAL_500:
                    return R.drawable.ic_perpetual_mobile_big;
                case SEVEN_WORKOUT_WEEK:
                    return R.drawable.ic_7_workout_week_big;

            }
            // Reached only by ACH_NONE and OTHERS_FALL_IN_LOVE. Android never assigns 0 as a
            // resource ID, so callers can test for it before loading an image.
            return 0;
        }
        /**
         * Greyed-out counterpart of getBig_Done_ImageID, with the same 18 cases in the same order.
         */
        public int getBig_Grey_ImageID()
        {
            switch(this)
            {
                case NEW_COMER:
                    return R.drawable.ic_new_comer_grey_big;
                case WORKOUT_OVER_15:
                    return R.drawable.ic_15min_workout_grey_big;
                case WORKOUT_OVER_45:
                    return R.drawable.ic_gym_rat_grey_big;
                case WORKOUT_OVER_90:
                    return R.drawable.ic_pushingpboundaries_grey_big;
                case PERFECT_DAY:
                    return R.drawable.ic_perfect_day_grey_big;
                case PERFECT_WEEK:
                    return R.drawable.ic_perfect_week_grey_big;
                case PERFECT_MONTH:
                    return R.drawable.ic_perfect_mont_grey_big;
                case NEW_MOVE_GOAL:
                    return R.drawable.ic_new_goal_grey_big;
                case NEW_MOVE_RECORD:
                    return R.drawable.ic_move_record_grey_big;
                case BIG_MOVE_200:
                    return R.drawable.ic_bigmove200_grey_big;
                case BIG_MOVE_300:
                    return R.drawable.ic_bigmove300_grey_big;
                case BIG_MOVE_400:
                    return R.drawable.ic_bigmove400_grey_big;
                case SOCIAL_IDOL:
                    return R.drawable.ic_share_idol_grey_big;
                case LONGEST_MOVE_STREAK:
                    return R.drawable.ic_longest_move_streak_grey_big;
                case MOVE_GOAL_100:
                    return R.drawable.ic_top_athlete_grey_big;
                case MOVE_GOAL_365:
                    return R.drawable.ic_terminator_grey_big;
                case MOVE_GOAL_500:
                    return R.drawable.ic_perpetual_mobile_grey_big;
                // Unlike the other cases here, this returns a drawable without the _big suffix:
                // the same one getSmallGreyImageID returns for this constant.
                case SEVEN_WORKOUT_WEEK:
                    return R.drawable.ic_7_workout_week_grey;
            }
            // Same 0 fallback as getBig_Done_ImageID, for ACH_NONE and OTHERS_FALL_IN_LOVE.
            return 0;
        }

        /**
         * Small greyed-out drawable per achievement, with the same 18 cases as the large getters.
         */
        public int getSmallGreyImageID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.drawable.ic_newcomer_grey;
                case WORKOUT_OVER_15 :
                    return R.drawable.ic_15min_workout_grey;
                case WORKOUT_OVER_45 :
                    return R.drawable.ic_gym_rat_grey;
                case WORKOUT_OVER_90 :
                    return R.drawable.ic_pushing_boundaries_grey;
                case PERFECT_DAY  :
                    return R.drawable.ic_perfect_day_grey;
                case PERFECT_WEEK  :
                    return R.drawable.ic_perfect_week_grey;
                case PERFECT_MONTH :
                    return R.drawable.ic_perfect_mont_grey;
                case NEW_MOVE_GOAL  :
                    return R.drawable.ic_new_goal_grey;
                case NEW_MOVE_RECORD :
                    return R.drawable.ic_move_record_grey;
                case BIG_MOVE_200 :
                    return R.drawable.ic_bigmove200_grey;
                case BIG_MOVE_300 :
                    return R.drawable.ic_bigmove300_grey;
                case BIG_MOVE_400 :
                    return R.drawable.ic_bigmove400_grey;
                case SOCIAL_IDOL :
                    return R.drawable.ic_share_idol_grey;
                case LONGEST_MOVE_STREAK :
                    return R.drawable.ic_longest_move_streak_grey;
                case MOVE_GOAL_100 :
                    return R.drawable.ic_top_athlete_grey;
                case MOVE_GOAL_365 :
                    return R.drawable.ic_terminator_grey;
                case MOVE_GOAL_500 :
                    return R.drawable.ic_perpetualmobile_grey;
                case SEVEN_WORKOUT_WEEK :
                    return R.drawable.ic_7_workout_week_grey;
            }
            // Reached only by ACH_NONE and OTHERS_FALL_IN_LOVE.
            return 0;
        }
        /**
         * Small earned-state drawable, the counterpart of getSmallGreyImageID, with the same 18
         * cases.
         */
        public int getSmallDoneDrawableID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.drawable.ic_newcomer;
                case WORKOUT_OVER_15 :
                    return R.drawable.ic_15min_workout;
                case WORKOUT_OVER_45 :
                    return R.drawable.ic_gym_rat;
                case WORKOUT_OVER_90 :
                    return R.drawable.ic_pushingboundaries;
                case PERFECT_DAY  :
                    return R.drawable.ic_perfect_day;
                case PERFECT_WEEK  :
                    return R.drawable.ic_perfect_week;
                case PERFECT_MONTH :
                    return R.drawable.ic_perfect_month;
                case NEW_MOVE_GOAL  :
                    return R.drawable.ic_new_goal;
                case NEW_MOVE_RECORD :
                    return R.drawable.ic_move_record;
                case BIG_MOVE_200 :
                    return R.drawable.ic_bigmove200;
                case BIG_MOVE_300 :
                    return R.drawable.ic_bigmove300;
                case BIG_MOVE_400 :
                    return R.drawable.ic_bigmove400;
                case SOCIAL_IDOL :
                    return R.drawable.ic_share_idol;
                case LONGEST_MOVE_STREAK :
                    return R.drawable.ic_longest_move_streak;
                case MOVE_GOAL_100 :
                    return R.drawable.ic_top_athlete;
                case MOVE_GOAL_365 :
                    return R.drawable.ic_terminator;
                case MOVE_GOAL_500 :
                    return R.drawable.ic_perpetualmobile;
                case SEVEN_WORKOUT_WEEK :
                    return R.drawable.ic_7_workout_week;
            }
            // Same 0 fallback for the two constants without a case.
            return 0;

        }
        /**
         * Returns an R.string ID for the medal's title rather than the text itself, so a caller
         * resolves it through a Context or Resources. This keeps the text localisable.
         */
        public int getMedalNameID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.string.new_comer;
                case WORKOUT_OVER_15 :
                    return R.string.First_workout_over_15_minutes;
                case WORKOUT_OVER_45 :
                    return R.string.ahieve_workout_45min_name;
                case WORKOUT_OVER_90 :
                    return R.string.ahieve_workout_90min_name;
                case PERFECT_DAY  :
                    return R.string.ahieve_day1_name;
                case PERFECT_WEEK  :
                    return R.string.ahieve_day7_name;
                case PERFECT_MONTH :
                    return R.string.perfect_month;
                case NEW_MOVE_GOAL  :
                    return R.string.new_goal;
                case NEW_MOVE_RECORD :
                    return R.string.new_record;
                case BIG_MOVE_200 :
                    return R.string.double_move;
                case BIG_MOVE_300 :
                    return R.string.triple_move;
                case BIG_MOVE_400 :
                    return R.string.quadruple_move;
                case SOCIAL_IDOL :
                    return R.string.ahieve_social_share_30_times_name;
                case LONGEST_MOVE_STREAK :
                    return R.string.longest_streak;
                case MOVE_GOAL_100 :
                    return R.string.ahieve_day90_name;
                case MOVE_GOAL_365 :
                    return R.string.ahieve_day365_name;
                case MOVE_GOAL_500 :
                    return R.string.ahieve_day500_name;
                case SEVEN_WORKOUT_WEEK :
                    return R.string.seven_workout_week;
            }
            // ACH_NONE and OTHERS_FALL_IN_LOVE get 0 here too, which can't be passed to
            // Context.getString without an exception.
            return 0;
        }

        /**
         * Returns the string ID of the before-share text for each medal. It pairs with
         * getMedal_Share_after_DetailID, which has the same 18 cases.
         */
        public int getMedal_Share_Before_DetailID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.string.new_comer_discription;
                case WORKOUT_OVER_15 :
                    return R.string.first_over_15_before_share;
                case WORKOUT_OVER_45 :
                    return R.string.first_over_45_before_share;
                case WORKOUT_OVER_90 :
                    return R.string.first_over_90_before_share;
                case PERFECT_DAY  :
                    return R.string.perfect_day_before_share;
                case PERFECT_WEEK  :
                    return R.string.perfect_week_before_share;
                case PERFECT_MONTH :
                    return R.string.perfect_month_before_share;
                case NEW_MOVE_GOAL  :
                    return R.string.new_goal_before_share;
                case NEW_MOVE_RECORD :
                    return R.string.new_record_before_share;
                case BIG_MOVE_200 :
                    return R.string.double_before_share;
                case BIG_MOVE_300 :
                    return R.string.triple_before_share;
                case BIG_MOVE_400 :
                    return R.string.quadruple_before_share;
                case SOCIAL_IDOL :
                    return R.string.social_idol_before_share;
                case LONGEST_MOVE_STREAK :
                    return R.string.logest_streak_before_share;
                case MOVE_GOAL_100 :
                    return R.string.top_athlete_before_share;
                case MOVE_GOAL_365 :
                    return R.string.terminator_before_share;
                case MOVE_GOAL_500 :
                    return R.string.perpetual_mobile_before_share;
                case SEVEN_WORKOUT_WEEK :
                    return R.string.seven_workout_before_share;
            }
            // Same 0 fallback as the other string getters.
            return 0;
        }
        /**
         * Returns the string ID of the after-share text, case for case the partner of
         * getMedal_Share_Before_DetailID.
         */
        public int getMedal_Share_after_DetailID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.string.new_comer_share_discription;
                case WORKOUT_OVER_15 :
                    return R.string.first_over_15_after_share;
                case WORKOUT_OVER_45 :
                    return R.string.first_over_45_after_share;
                case WORKOUT_OVER_90 :
                    return R.string.first_over_90_after_share;
                case PERFECT_DAY  :
                    return R.string.perfect_day_after_share;
                case PERFECT_WEEK  :
                    return R.string.perfect_week_after_share;
                case PERFECT_MONTH :
                    return R.string.perfect_month_after_share;
                case NEW_MOVE_GOAL  :
                    return R.string.new_goal_after_share;
                case NEW_MOVE_RECORD :
                    return R.string.new_record_after_share;
                case BIG_MOVE_200 :
                    return R.string.double_after_share;
                case BIG_MOVE_300 :
                    return R.string.triple_after_share;
                case BIG_MOVE_400 :
                    return R.string.quadruple_after_share;
                case SOCIAL_IDOL :
                    return R.string.social_idol_after_share;
                case LONGEST_MOVE_STREAK :
                    return R.string.logest_streak_after_share;
                case MOVE_GOAL_100 :
                    return R.string.top_athlete_after_share;
                case MOVE_GOAL_365 :
                    return R.string.terminator_after_share;
                case MOVE_GOAL_500 :
                    return R.string.perpetual_mobile_after_share;
                case SEVEN_WORKOUT_WEEK :
                    return R.string.seven_workout_after_share;
            }
            // Same 0 fallback for the two uncovered constants.
            return 0;
        }

        /**
         * Returns the string ID of the after-share text in its no-get form. For PERFECT_WEEK and
         * PERFECT_MONTH it returns the same IDs as NogetMedal_Share_before_DetailID, so both
         * no-get texts are identical for those two medals.
         */
        public int NogetMedal_Share_after_DetailID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.string.new_comer_no_get_share_discription;
                case WORKOUT_OVER_15 :
                    return R.string.no_get_share_first_over_15;
                case WORKOUT_OVER_45 :
                    return R.string.no_get_first_over_45_after_share;
                case WORKOUT_OVER_90 :
                    return R.string.no_get_first_over_90_after_share;
                case PERFECT_DAY  :
                    return R.string.no_get_share_after_perfect_day;
                case PERFECT_WEEK  :
                    return R.string.no_get_perfect_week_before_share;
                case PERFECT_MONTH :
                    return R.string.no_get_perfect_month_before_share;
                case NEW_MOVE_GOAL  :
                    return R.string.no_get_new_goal_before_share;
                case NEW_MOVE_RECORD :
                    return R.string.no_get_new_record_after_share;
                case BIG_MOVE_200 :
                    return R.string.no_get_double_after_share;
                case BIG_MOVE_300 :
                    return R.string.no_get_triple_after_share;
                case BIG_MOVE_400 :
                    return R.string.no_get_quadruple_after_share;
                case SOCIAL_IDOL :
                    return R.string.no_get_social_idol_after_share;
                case LONGEST_MOVE_STREAK :
                    return R.string.no_get_logest_streak_before_share;
                case MOVE_GOAL_100 :
                    return R.string.no_get_top_athlete_after_share;
                case MOVE_GOAL_365 :
                    return R.string.no_get_tterminator_after_share;
                case MOVE_GOAL_500 :
                    return R.string.no_get_perpetual_mobile_after_share;
                case SEVEN_WORKOUT_WEEK :
                    return R.string.no_get_seven_workout_after_share;
            }
            // Same 0 fallback for ACH_NONE and OTHERS_FALL_IN_LOVE.
            return 0;
        }

        /**
         * Returns the before-share text in its no-get form. The case alone decides the result, not
         * the before or after in a resource's name: NEW_MOVE_GOAL gets no_get_new_goal_after_share
         * here, and the after method gives it no_get_new_goal_before_share.
         */
        public int NogetMedal_Share_before_DetailID()
        {
            switch (this)
            {
                case NEW_COMER :
                    return R.string.new_comer_no_get;
                case WORKOUT_OVER_15 :
                    return R.string.no_get_before_first_over_15;
                case WORKOUT_OVER_45 :
                    return R.string.no_get_first_over_45_before_share;
                case WORKOUT_OVER_90 :
                    return R.string.no_get_first_over_90_before_share;
                case PERFECT_DAY  :
                    return R.string.no_get_share_before_perfect_day;
                case PERFECT_WEEK  :
                    return R.string.no_get_perfect_week_before_share;
                case PERFECT_MONTH :
                    return R.string.no_get_perfect_month_before_share;
                case NEW_MOVE_GOAL  :
                    return R.string.no_get_new_goal_after_share;
                case NEW_MOVE_RECORD :
                    return R.string.no_get_new_record_before_share;
                case BIG_MOVE_200 :
                    return R.string.no_get_double_before_share;
                case BIG_MOVE_300 :
                    return R.string.no_get_triple_before_share;
                case BIG_MOVE_400 :
                    return R.string.no_get_quadruple_before_share;
                case SOCIAL_IDOL :
                    return R.string.no_get_social_idol_before_share;
                case LONGEST_MOVE_STREAK :
                    return R.string.no_get_logest_streak_after_share;
                case MOVE_GOAL_100 :
                    return R.string.no_get_top_athlete_before_share;
                case MOVE_GOAL_365 :
                    return R.string.no_get_terminator_before_share;
                case MOVE_GOAL_500 :
                    return R.string.no_get_perpetual_mobile_before_share;
                case SEVEN_WORKOUT_WEEK :
                    return R.string.no_get_seven_workout_before_share;
            }
            // Last fallback in the enum; again only ACH_NONE and OTHERS_FALL_IN_LOVE reach it.
            return 0;
        }
    }
}
