/*
 * Holds one share poster's display settings and the conditions under which it applies, along with
 * static checks that each test one condition against a poster. A caller can combine the checks to
 * filter candidates. The date and festival checks read "MM-dd" strings, move them into the current
 * year and compare them with the clock. The gender, program and train-type checks treat a missing
 * value as "applies to all". Most checks return false for a null poster, and a parse failure
 * yields false rather than an exception.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SharePosterBean extends BaseBean {
	
	/**
	 * Codes stored in trainType; each type check accepts only its own code or a null trainType.
	 */
	public static final int TRAIN_TYPE_VIDEO_PROGRAM = 1;
	public static final int TRAIN_TYPE_TIMER = 2;
	public static final int TRAIN_TYPE_RUN = 3;

    public static final int TRAIN_TYPE_ST = 4;
    
    public static final int TRAIN_TYPE_SYLLABUS = 5;

	/**
	 * Codes matched by isGenderMatch; a stored gender of null or 0 matches any caller gender.
	 */
	public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    
	private int id;
	private int weight;
	private String photo;
	private Integer gender;
    /**
     * Festival bounds as "MM-dd" text; a start alone means a single day, a start and an end mean a
     * range.
     */
    private String festivalStart;
    private String festivalEnd;
	/**
	 * "MM-dd" day from which isDateMatch accepts the poster; blank means no date limit there, but
	 * isTodayMatch then rejects.
	 */
	private String startDay;
	/**
	 * Comma-separated program ids, compared as text by isProgramMatch; blank means every program.
	 */
	private String programIds;
	private Integer trainType;
	
	
	private boolean isLocalPoster = false;

    private boolean isRunMapPoster = false;
    
	/**
	 * Accepts a poster whose start day has already come this year. For example, with startDay
	 * "03-15" it matches from 15 March on, and then again from each new 15 March after the year
	 * rolls over.
	 */
	public final static boolean isDateMatch(SharePosterBean p){
		
		if(p==null){
			return false;
		}
		
		if(p.getStartDay()==null || p.getStartDay().trim().length()==0){
			return true;
		}
		
		try {
			Date now = new Date();

			SimpleDateFormat df=new SimpleDateFormat("MM-dd");
			Date startDay =  p.getStartDay() != null?df.parse(p.getStartDay()):null;
			// SimpleDateFormat fills the missing year with 1970, so without setYear every start
			// day would lie in the past and always match.
			startDay.setYear(now.getYear());

			// The parsed date is midnight of the start day, so the poster matches from the first
			// moment of that day.
			return startDay.compareTo(now)<=0;
		}catch(ParseException ex){
			return false;
		}
		
	}
	
	/**
	 * Reads festivalStart and matches only on that day of the current year, as judged by
	 * TimeUtils.isToday; a blank value means no festival, so false. The poster itself must be
	 * non-null here.
	 */
	public final static boolean isFestivalToday(SharePosterBean p){
		
		if(p.getFestivalStart()==null || p.getFestivalStart().trim().length()<=0){
			return false;
		}
		
		try {
			SimpleDateFormat df = new SimpleDateFormat("MM-dd");
			Date dt = df.parse(p.getFestivalStart());
			dt.setYear(new Date().getYear());

			return TimeUtils.isToday(dt);
		} catch (ParseException e) {
		}
		return false;
	}

	/**
	 * Unlike isDateMatch, a blank startDay gives false here: the poster matches only on the start
	 * day itself after it is moved into the current year.
	 */
	public final static boolean isTodayMatch(SharePosterBean p){
		
		if(p==null || p.getStartDay()==null || p.getStartDay().trim().length()==0){
			return false;
		}
		
		try {
			Date now = new Date();

			SimpleDateFormat df=new SimpleDateFormat("MM-dd");
			Date startDay =  p.getStartDay() != null?df.parse(p.getStartDay()):null;
			startDay.setYear(now.getYear());

			return TimeUtils.isToday(startDay);		}catch(ParseException ex){
			return false;
		}
		
	}
	
	/**
	 * With only a start, the poster matches on that day. With both bounds, it matches while now is
	 * not before the start and not after the end, both moved into the current year. A missing
	 * start gives false, and an empty but non-null bound fails parsing, which also gives false.
	 */
	public final static boolean isFestivalMatch(SharePosterBean p){
		
		if(p==null){
			return false;
		}
		try {
			Date now = new Date();

			SimpleDateFormat df=new SimpleDateFormat("MM-dd");
			Date festivalStart =  p.getFestivalStart() != null?df.parse(p.getFestivalStart()):null;
			Date festivalEnd =  p.getFestivalEnd() != null?df.parse(p.getFestivalEnd()): null;

			if(festivalStart != null) festivalStart.setYear(now.getYear());
			if(festivalEnd != null) festivalEnd.setYear(now.getYear());
			if(festivalStart == null){
				return false;
			}else	if(festivalEnd == null){
				return TimeUtils.isToday(festivalStart);
			}else{
				return festivalStart.compareTo(now)<=0 && festivalEnd.compareTo(now)>=0;
			}
		}catch(ParseException ex){
		}
		return false;
	}
	
	/**
	 * A poster with no gender (null or 0) suits everyone; otherwise the caller's code must equal
	 * it, so a stored 2 matches only gender 2.
	 */
	public final static boolean isGenderMatch(SharePosterBean p, int gender){
		
		if(p==null){
			return false;
		}

		if(p.getGender()==null || p.getGender().intValue()==0){
			return true;
		}else{
			return p.getGender().intValue()==gender;
		}
		
	}
	
	/**
	 * Each comma-separated piece is compared as text, untrimmed, with the decimal form of
	 * programId. So "12,34" matches 34, but "12, 34" does not, because the piece is " 34". A null
	 * programId becomes the empty string and matches only an empty piece, as in "12,,34".
	 */
	public final static boolean isProgramMatch(SharePosterBean p, Integer programId){

		if(p==null){
			return false;
		}
		
		if(p.getProgramIds()==null || p.getProgramIds().trim().length()==0){
			return true;
		}else{
			try {
				String pis = "";
				if(programId!=null){pis=""+programId;}
				String[] pid = p.getProgramIds().split(",");
				for(String id : pid){
					if(id!=null && id.equals(pis)){
						return true;
					}
				}
			} catch (Exception e) {
			}
		}
		
		return false;
	}
	
	/**
	 * Matches when the poster has no train type or is a video-program poster.
	 */
	public final static boolean isVideoMatch(SharePosterBean p, int videoId){
		
		if(p==null){
			return false;
		}
		
		if(p.getTrainType()==null){
			return true;
		}else if(p.getTrainType()!=null && p.getTrainType().intValue()==TRAIN_TYPE_VIDEO_PROGRAM){
			return true;
		}else{
			return false;
		}
		
	}

    // Only the train type is checked; syllabus and plan ids are not compared.
    public final static boolean isSyllbusPlanMatch(SharePosterBean p, int syllabusId, Integer planId){

        if(p==null){
            return false;
        }

        if(p.getTrainType()==null){
            return true;
        }else if(p.getTrainType()!=null && p.getTrainType().intValue()==TRAIN_TYPE_SYLLABUS){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Same rule for the timer type: a null trainType accepts, and any code but TRAIN_TYPE_TIMER
     * rejects.
     */
    public final static boolean isTimerMatch(SharePosterBean p){
		
		if(p==null){
			return false;
		}
		
		if(p.getTrainType()==null){
			return true;
		}else if(p.getTrainType()!=null && p.getTrainType().intValue()==TRAIN_TYPE_TIMER){
			return true;
		}else{
			return false;
		}
		
	}

    public final static boolean isStMatch(SharePosterBean p){

        if(p==null){
            return false;
        }

        if(p.getTrainType()==null){
            return true;
        }else if(p.getTrainType()!=null && p.getTrainType().intValue()==TRAIN_TYPE_ST){
            return true;
        }else{
            return false;
        }

    }

    public final static boolean isRunMatch(SharePosterBean p){
		
		if(p==null){
			return false;
		}
		
		if(p.getTrainType()==null){
			return true;
		}else if(p.getTrainType()!=null && p.getTrainType().intValue()==TRAIN_TYPE_RUN){
			return true;
		}else{
			return false;
		}
		
	}

	public String getFestivalEnd() {
		return festivalEnd;
	}


	public String getFestivalStart() {
		return festivalStart;
	}


	public Integer getGender() {
		return gender;
	}


	public int getId() {
		return id;
	}


	public String getPhoto() {
		return photo;
	}


	public String getProgramIds() {
		return programIds;
	}


	public String getStartDay() {
		return startDay;
	}


	public Integer getTrainType() {
		return trainType;
	}


	public int getWeight() {
		return weight;
	}

	public boolean isLocalPoster() {
		return isLocalPoster;
	}

    public boolean isRunMapPoster() {
        return isRunMapPoster;
    }

    public void setFestivalEnd(String festivalEnd) {
		this.festivalEnd = festivalEnd;
	}


	public void setFestivalStart(String festivalStart) {
		this.festivalStart = festivalStart;
	}


	public void setGender(Integer gender) {
		this.gender = gender;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setLocalPoster(boolean isLocalPoster) {
		this.isLocalPoster = isLocalPoster;
	}


	public void setPhoto(String photo) {
		this.photo = photo;
	}


	public void setProgramIds(String programIds) {
		this.programIds = programIds;
	}

    public void setRunMapPoster(boolean isRunMapPoster) {
        this.isRunMapPoster = isRunMapPoster;
    }

    public void setStartDay(String startDay) {
		this.startDay = startDay;
	}


	public void setTrainType(Integer trainType) {
		this.trainType = trainType;
	}


	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	

}
