/*
 * Converts a Gregorian date, either today or a yyyy/MM/dd string, into a Shamsi date string such
 * as 1402/01/01. Each static method makes an outer instance only so it can create the inner
 * SolarCalendar. That constructor runs calcSolarCalendar, which fills the year, month and day
 * fields; the method then joins them with slashes. The conversion takes the day of the Gregorian
 * year and subtracts the offset of the Shamsi new year. It then splits the rest into 31-day and
 * 30-day months, or for January to March adds an offset into the last three months of the previous
 * Shamsi year.
 */
package ir.eldevel.farhang.activity;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShamsiCalleder {
    public static  String getCurrentShamsidate(){
        String returndatestring="";
        Locale usLocale= new Locale("en_US");
        ShamsiCalleder shamsicalleder=new ShamsiCalleder();
        // SolarCalendar is a non-static inner class, so it can only be created through an instance
        // of ShamsiCalleder, which is why the object above exists.
        SolarCalendar solarCalendar = shamsicalleder.new SolarCalendar();
        // %02d pads single digits, so year 1402, month 1, day 5 give "1402/01/05"; the year is not
        // padded.
        returndatestring = String.valueOf(solarCalendar.year)+ "/" + String.format(usLocale,"%02d",solarCalendar.month)+ "/"+String.format(usLocale,"%02d",solarCalendar.date);

return returndatestring;
    }
    /**
     * Gives the same output as the no-argument version, but for the date parsed from
     * gregoiodatestr in yyyy/MM/dd form. For example, "2023/03/21" yields "1402/01/01".
     */
    public static  String getCurrentShamsidate(String gregoiodatestr){
        String returndatestring="";
        Locale usLocale= new Locale("en_US");
        ShamsiCalleder shamsicalleder=new ShamsiCalleder();
        SolarCalendar solarCalendar = shamsicalleder.new SolarCalendar(gregoiodatestr);
        Log.i("PRS","mointh is="+solarCalendar.month);
        returndatestring = String.valueOf(solarCalendar.year)+ "/" + String.format(usLocale,"%02d",solarCalendar.month)+ "/"+String.format(usLocale,"%02d",solarCalendar.date);

        return returndatestring;
    }

    private class SolarCalendar {
        /**
         * After calcSolarCalendar runs, date, month and year hold the Shamsi day of month (1 to
         * 31), month (1 to 12) and year.
         */
        int date;
        int year;
        int month;
        public String strWeekDay = "";
        public String strMonth = "";

        //تابع سازنده تعیین روز ماه سال تاریخ جاری
        public SolarCalendar() {
            Date date = new Date();
            Log.i("PRS","from solarcalender="+date);

            this.calcSolarCalendar(date);
        }
    /*
    Passing current date as a string which must have format yyyy/MM/dd, it maybe a gregorian date
    that converting to date object and calculate via calcsolarcalender method
     */
        public SolarCalendar(String currentdate) {

            Date date=null;
            // SimpleDateFormat parses in the default time zone to midnight of that day, and the
            // Date getters in calcSolarCalendar read it back in the same zone. It is lenient by
            // default, so a month or day out of range rolls forward into a later date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");


            try {

                date = sdf.parse(currentdate);
                System.out.println(this.date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.calcSolarCalendar(date);
        }
        //تابع سازنده محاسبه تاریخ و روز و ماه هجری شمس با پارامتر میلادی ورودی

        public SolarCalendar(Date date) {
            this.calcSolarCalendar(date);
        }

        //تابع محاسبه سال، روز هفته، روز ماه و روز سال نسبت به مبداء تاریخ هجری از سال میلادی ورودی

        private void calcSolarCalendar(Date date) {

            // Date.getYear counts from 1900 and getMonth from 0, hence the two adjustments.
            int year = (date.getYear() + 1900);
            int month = date.getMonth() + 1;
            int day = date.getDate();
            int day_in_w = date.getDay();

            // These tables hold the cumulative days before each Gregorian month, in a common year
            // (GDM) and a leap year (GLDM). GDM[month - 1] + day is the day of the year, so 21
            // March 2023 gives 59 + 21 = 80.
            int[] GDM = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

            int[] GLDM = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

            int g_year = year;
            // A year divisible by 4 is taken as leap. Within 1901 to 2099 this matches the full
            // Gregorian rule.
            int g_leap = g_year % 4;

            if (g_leap == 0)// سال کبیسه
            {
                int sign = 0;// پیش از سال 1996 میلادی، آغاز سال شمسی یک روز دیرتر حساب می‌شود
                int add_day = GLDM[month - 1] + day;
                this.date = add_day ;
                // With sign 0, day-of-year 80 (20 March 2024: 60 + 20) is Farvardin 1. Before
                // 1996, sign 1 moves that to day 81.
                if (g_year < 1996) sign = 1;

                if (add_day > (79 + sign) )// از اول فروردین تا پایان سال میلادی
                {
                    this.date = this.date - (79 + sign);

                    // The first six Shamsi months have 31 days each, and 6 × 31 = 186. A remainder
                    // of 0 marks a month's last day: day 31 gives month 1, day 31, while day 32
                    // gives month 2, day 1.
                    if (this.date <= 186) // شش ماه نخست سال شمسی
                    {
                        if (this.date % 31 != 0)
                        {
                            this.month = (this.date / 31) + 1;
                            this.date = (this.date % 31);
                        }
                        else
                        {
                            this.month = (this.date / 31);
                            this.date = 31;
                        }

                        this.year = g_year - 621;
                    }
                    else // از اول مهر تا پایان سال میلادی
                    {
                        // Take 23 September 2023, day-of-year 243 + 23 = 266. That gives 266 - 79
                        // = 187, then 187 - 186 = 1, so month 7, day 1, year 2023 - 621 = 1402.
                        this.date = this.date - 186;

                        if (this.date % 30 != 0)
                        {
                            this.month = (this.date / 30) + 7;
                            this.date = (this.date % 30);
                        }
                        else
                        {
                            this.month = (this.date / 30) + 6;
                            this.date = 30;
                        }

                        this.year = g_year - 621;
                    }
                }
                else // از اول ژانویه تا پایان اسفند
                {
                    // Days before the new year belong to months 10 to 12 of the previous Shamsi
                    // year. Adding 10 puts 1 January on day 11, which gives month 10, day 11. A
                    // value of 60 divides evenly: 60 / 30 + 9 gives month 11, day 30.
                    this.date = this.date + 10;

                    if (this.date % 30 != 0)
                    {
                        this.month = (this.date / 30) + 10;
                        this.date = (this.date % 30);
                    }
                    else
                    {
                        this.month = (this.date / 30) + 9;
                        this.date = 30;
                    }

                    // The year is 622 back, not 621, because these days belong to the Shamsi year
                    // that began the March before.
                    this.year = g_year - 622;
                }
            }
            else// سال غیر کبیسه
            {
                int add_day = GDM[month - 1] + day;
                this.date = add_day;

                if (add_day > 79)// از اول فروردین تا پایان سال میلادی
                {
                    this.date = add_day - 79;

                    if (this.date <= 186) // شش ماه نخست سال شمسی
                    {
                        if (this.date % 31 != 0)
                        {
                            this.month = (this.date / 31) + 1;
                            this.date = (this.date % 31);
                        }
                        else
                        {
                            this.month = (this.date / 31);
                            this.date = 31;
                        }

                        this.year = g_year - 621;
                    }
                    else // از اول مهر تا پایان سال میلادی
                    {
                        this.date = this.date - 186;

                        if (this.date % 30 != 0)
                        {
                            this.month = (this.date / 30) + 7;
                            this.date = (this.date % 30);
                        }
                        else
                        {
                            this.month = (this.date / 30) + 6;
                            this.date = 30;
                        }

                        this.year = g_year - 621;
                    }
                }
                else // از اول ژانویه تا پایان اسفند
                {
                    // پس از 1996، سال میلادی بعد از کبیسه یک روز جابه‌جایی دارد
                    this.date = this.date + (g_year > 1996 && g_leap == 1 ? 11 : 10);

                    // With the 11-day offset, 1 January 2025 becomes 12, giving month 10, day 12,
                    // year 1403. With the 10-day offset, 1 January 2023 gives month 10, day 11,
                    // year 1401.
                    if (this.date % 30 != 0)
                    {
                        this.month = (this.date / 30) + 10;
                        this.date = (this.date % 30);
                    }
                    else
                    {
                        this.month = (this.date / 30) + 9;
                        this.date = 30;
                    }

                    this.year = g_year - 622;
                }
            }

            // strMonth gets the Persian name of the computed month, and strWeekDay below gets the
            // weekday name. getCurrentShamsidate returns only the numbers.
            switch (this.month)
            {
                case 1:
                    strMonth = "فروردین";
                    break;
                case 2:
                    strMonth = "اردیبهشت";
                    break;
                case 3:
                    strMonth = "خرداد";
                    break;
                case 4:
                    strMonth = "تیر";
                    break;
                case 5:
                    strMonth = "مرداد";
                    break;
                case 6:
                    strMonth = "شهریور";
                    break;
                case 7:
                    strMonth = "مهر";
                    break;
                case 8:
                    strMonth = "آبان";
                    break;
                case 9:
                    strMonth = "آذر";
                    break;
                case 10:
                    strMonth = "دی";
                    break;
                case 11:
                    strMonth = "بهمن";
                    break;
                case 12:
                    strMonth = "اسفند";
                    break;
            }

            // Date.getDay() returns 0 for Sunday
            switch (day_in_w)
            {
                case 0:
                    strWeekDay = "یکشنبه";
                    break;
                case 1:
                    strWeekDay = "دوشنبه";
                    break;
                case 2:
                    strWeekDay = "سه شنبه";
                    break;
                case 3:
                    strWeekDay = "چهار شنبه";
                    break;
                case 4:
                    strWeekDay = "پنجشنبه";
                    break;
                case 5:
                    strWeekDay = "جمعه";
                    break;
                case 6:
                    strWeekDay = "شنبه";
                    break;
            }

        }


    }
}
