/*
 * Holds a calendar date as separate day, month and year values and converts it to and from
 * strings, Calendar and java.util.Date. Every constructor and every arithmetic or setter method
 * passes its input through a lenient Calendar in the default time zone, so out-of-range parts roll
 * over into a valid date instead of failing. Methods that change a date return a new Date and
 * leave the original as it was. Comparisons read the fields directly, and the text methods render
 * them as dd.mm.yyyy, yyyy-mm-dd, a quoted SQL literal or a Russian month name with the year.
 */
package tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*класс представляет дату и обслуживает все действия с нею
* 1) на вход принимает дату
* 2) на выходе выдаёт в нужном формате
* здесь вы должны разместить необходимый вам набор функций для реализации различных форматов представления/ввода даты
* */

public class Date {
    /**
     * Month is kept 1-based (1 to 12) while Calendar counts from 0, hence the -1 and +1 around
     * every Calendar call; values are stored as short.
     */
    private short Year;
    private short Month;
    private short Day;

    public static final int ИМЕНИТ = 1;
    public static final int РОДИТ = 2;
    public static final int ПРЕДЛОЖ = 3;

    /**
     * Calendar's lenient set normalises the parts, so new Date(32, 1, 2024) becomes 01.02.2024 and
     * new Date(1, 13, 2024) becomes 01.01.2025; getDateLastDay relies on this rollover.
     */
    public Date(int newDay, int newMonth, int newYear) {
        Calendar C = Calendar.getInstance();
        C.set(newYear, newMonth - 1, newDay, 0, 0, 0);
        this.Day = (short) C.get(Calendar.DAY_OF_MONTH);
        this.Month = (short) (C.get(Calendar.MONTH) + 1);
        this.Year = (short) C.get(Calendar.YEAR);
    }

    /**
     * @param Arg дата в формате "дд.мм.гггг"
     */
    public Date(String Arg) {
        // SimpleDateFormat is lenient by default, so "31.02.2023" is accepted and yields
        // 03.03.2023.
        java.util.Date D = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        try {
            D = formatter.parse(Arg);
            Calendar C = Calendar.getInstance();
            C.setTime(D);
            Day = (short) C.get(Calendar.DAY_OF_MONTH);
            Month = (short) (C.get(Calendar.MONTH) + 1);
            Year = (short) C.get(Calendar.YEAR);
        } catch (ParseException ex) {
            // A string that does not match dd.MM.yyyy is passed to Error.info and then rethrown as
            // IllegalArgumentException carrying the parse message.
            Error.info(ex);
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * @param Arg дата в виде строки  из бд. вы задаёте формат строки
     */
    public Date(String Arg, String Format) throws Exception {
        java.util.Date D = null;
        SimpleDateFormat formatter = new SimpleDateFormat(Format);
        // Unlike the one-argument constructor, a ParseException from the caller's pattern
        // propagates unchanged.
        D = formatter.parse(Arg);
        Calendar C = Calendar.getInstance();
        C.setTime(D);
        Day = (short) C.get(Calendar.DAY_OF_MONTH);
        Month = (short) (C.get(Calendar.MONTH) + 1);
        Year = (short) C.get(Calendar.YEAR);
    }

    public Date(Calendar C) {
        Day = (short) C.get(Calendar.DAY_OF_MONTH);
        Month = (short) (C.get(Calendar.MONTH) + 1);
        Year = (short) C.get(Calendar.YEAR);
    }

    public Date(java.util.Date Arg) {
        Calendar C = Calendar.getInstance();
        C.setTime(Arg);
        Day = (short) C.get(Calendar.DAY_OF_MONTH);
        Month = (short) (C.get(Calendar.MONTH) + 1);
        Year = (short) C.get(Calendar.YEAR);
    }

    public Date(Date Arg) {
        Year = (short) Arg.getYear();
        Month = (short) Arg.getMonth();
        Day = (short) Arg.getDay();
    }

    public Date addDay(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Year, Month - 1, Day, 0, 0, 0);
        C.add(Calendar.DAY_OF_MONTH, Vol);
        return new Date(C);
    }

    /**
     * Calendar.add keeps the day within the target month, so 31.01.2023 plus one month gives
     * 28.02.2023 rather than rolling into March.
     */
    public Date addMonth(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Year, Month - 1, Day, 0, 0, 0);
        C.add(Calendar.MONTH, Vol);
        return new Date(C);
    }

    public Date addYear(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Year, Month - 1, Day, 0, 0, 0);
        C.add(Calendar.YEAR, Vol);
        return new Date(C);
    }

    /**
     * Compares year, then month, then day; equal dates give false here and in before.
     */
    public boolean after(Date Arg) {
        if (Year > Arg.Year) return true;
        if (Year < Arg.Year) return false;
        if (Month > Arg.Month) return true;
        if (Month < Arg.Month) return false;
        if (Day > Arg.Day) return true;
        if (Day < Arg.Day) return false;
        return false;
    }

    public boolean before(Date Arg) {
        if (Year < Arg.Year) return true;
        if (Year > Arg.Year) return false;
        if (Month < Arg.Month) return true;
        if (Month > Arg.Month) return false;
        if (Day < Arg.Day) return true;
        if (Day > Arg.Day) return false;
        return false;
    }

    /**
     * Counts calendar months while ignoring days: each date is moved to day 1 and turned into
     * year*12 + zero-based month. For 15.03.2023 to 02.01.2024 this gives (2024*12+0) -
     * (2023*12+2) = 10; an end before the begin gives 0.
     */
    static public int CountAnyMonths(Date dateBegin, Date dateEnd) {
        dateBegin = dateBegin.setDay(1);
        dateEnd = dateEnd.setDay(1);
        Calendar C = Calendar.getInstance();
        C.set(dateBegin.getYear(), dateBegin.getMonth() - 1, dateBegin.getDay(), 0, 0, 0);
        int months = C.get(Calendar.MONTH) + C.get(Calendar.YEAR) * 12;
        C.set(dateEnd.getYear(), dateEnd.getMonth() - 1, dateEnd.getDay(), 0, 0, 0);
        months = C.get(Calendar.MONTH) + C.get(Calendar.YEAR) * 12 - months;
        if (months < 0) months = 0;
        return months;
    }

    /**
     * Takes a Date rather than an Object, so it overloads Object.equals instead of overriding it,
     * and callers of equals(Object) do not reach it.
     */
    public boolean equals(Date Arg) {
        if ((Year == Arg.Year) && (Month == Arg.Month) && (Day == Arg.Day)) return true;
        else return false;
    }

    public java.util.Date get_java_util_Date() {
        Calendar C = Calendar.getInstance();
        C.set(Year, Month - 1, Day, 0, 0, 0);
        return C.getTime();
    }

    /**
     * Month + 1 may be 13, which the lenient constructor turns into January of the next year; one
     * day back is the month's last day, e.g. 01.03.2024 minus one day is 29.02.2024.
     */
    public Date getDateLastDay() {
        Date newDate = new Date(1, Month + 1, Year);
        newDate = newDate.addDay(-1);
        return newDate;
    }

    public int getDay() {
        return Day;
    }

    public int getDaysOfMonth() {
        return getDateLastDay().getDay();
    }

    public static Date getMaxDate() {
        return new Date(1,1,3000);
    }

    public static Date getMinDate() {
        return new Date(1,1,1900);
    }

    public int getMonth() {
        return Month;
    }

    public static Date getToday() {
        return new Date(new java.util.Date(System.currentTimeMillis()));
    }

    public int getYear() {
        return Year;
    }

    /**
     * Gives the same count in either order: the earlier date becomes dateBegin, both go to day 1,
     * and months are added until dateBegin reaches dateEnd. For 20.05.2024 and 10.02.2024 three
     * steps take 01.02.2024 to 01.05.2024, giving 3.
     */
    public int MonthDiff(Date Dt) {
        Date dateBegin, dateEnd;
        if (Dt.before(this)) {
            dateBegin = Dt.setDay(1);
            dateEnd = this.setDay(1);
        } else {
            dateBegin = this.setDay(1);
            dateEnd = Dt.setDay(1);
        }
        int Rst = 0;
        while (dateBegin.before(dateEnd)) {
            Rst++;
            dateBegin = dateBegin.addMonth(1);
        }
        return Rst;
    }

    public static Date new_Date(java.util.Date juDate) {
        if (juDate == null) return null;
        else return new Date(juDate);
    }

    /**
     * Lenient set means setDay(0) gives the last day of the previous month and a too-large Vol
     * spills into the following month.
     */
    public Date setDay(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Year, Month - 1, Vol, 0, 0, 0);
        return new Date(C);
    }

    /**
     * A month too short for the current day rolls over: 31.01.2023 with setMonth(2) gives
     * 03.03.2023.
     */
    public Date setMonth(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Year, Vol - 1, Day, 0, 0, 0);
        return new Date(C);
    }

    public Date setYear(int Vol) {
        Calendar C = Calendar.getInstance();
        C.set(Vol, Month - 1, Day, 0, 0, 0);
        return new Date(C);
    }

    /**
     * Month and day are padded to two digits and the year is not: 5 March 2024 gives 2024-03-05.
     */
    public String toNormal() {
        String S = "";
        S = S + Year;
        if (Month < 10) S = S + "-0" + Month;
        else S = S + "-" + Month;
        if (Day < 10) S = S + "-0" + Day;
        else S = S + "-" + Day;
        return S;
    }

    /**
     * Mode picks the form of the month name and the year follows with the suffix г., e.g. month 3
     * with ИМЕНИТ gives "март 2024г."; an unknown Mode gives only " 2024г.".
     */
    public String toReport(int Mode) {
        String S = "";
        if (Month == 1) {
            if (Mode == ИМЕНИТ) S = S + "январь";
            if (Mode == РОДИТ) S = S + "января";
            if (Mode == ПРЕДЛОЖ) S = S + "январе";
        }
        if (Month == 2) {
            if (Mode == ИМЕНИТ) S = S + "февраль";
            if (Mode == РОДИТ) S = S + "февраля";
            if (Mode == ПРЕДЛОЖ) S = S + "феврале";
        }
        if (Month == 3) {
            if (Mode == ИМЕНИТ) S = S + "март";
            if (Mode == РОДИТ) S = S + "\u043c\u0430\u0440\u0442a";
            if (Mode == ПРЕДЛОЖ) S = S + "марте";
        }
        if (Month == 4) {
            if (Mode == ИМЕНИТ) S = S + "апрель";
            if (Mode == РОДИТ) S = S + "апреля";
            if (Mode == ПРЕДЛОЖ) S = S + "апреле";
        }
        if (Month == 5) {
            if (Mode == ИМЕНИТ) S = S + "май";
            if (Mode == РОДИТ) S = S + "мая";
            if (Mode == ПРЕДЛОЖ) S = S + "мае";
        }
        if (Month == 6) {
            if (Mode == ИМЕНИТ) S = S + "июнь";
            if (Mode == РОДИТ) S = S + "июня";
            if (Mode == ПРЕДЛОЖ) S = S + "июне";
        }
        if (Month == 7) {
            if (Mode == ИМЕНИТ) S = S + "июль";
            if (Mode == РОДИТ) S = S + "июля";
            if (Mode == ПРЕДЛОЖ) S = S + "июле";
        }
        if (Month == 8) {
            if (Mode == ИМЕНИТ) S = S + "август";
            if (Mode == РОДИТ) S = S + "августа";
            if (Mode == ПРЕДЛОЖ) S = S + "августе";
        }
        if (Month == 9) {
            if (Mode == ИМЕНИТ) S = S + "сентябрь";
            if (Mode == РОДИТ) S = S + "сентября";
            if (Mode == ПРЕДЛОЖ) S = S + "сентябре";
        }
        if (Month == 10) {
            if (Mode == ИМЕНИТ) S = S + "октябрь";
            if (Mode == РОДИТ) S = S + "октября";
            if (Mode == ПРЕДЛОЖ) S = S + "октябре";
        }
        if (Month == 11) {
            if (Mode == ИМЕНИТ) S = S + "ноябрь";
            if (Mode == РОДИТ) S = S + "ноября";
            if (Mode == ПРЕДЛОЖ) S = S + "ноябре";
        }
        if (Month == 12) {
            if (Mode == ИМЕНИТ) S = S + "декабрь";
            if (Mode == РОДИТ) S = S + "декабря";
            if (Mode == ПРЕДЛОЖ) S = S + "декабре";
        }
        S = S + " " + Year + "г.";
        return S;
    }

    public String toSQL() {
        String S = "'";
        S = S + Year;
        if (Month < 10) S = S + "-0" + Month;
        else S = S + "-" + Month;
        if (Day < 10) S = S + "-0" + Day + "'";
        else S = S + "-" + Day + "'";
        return S;
    }

    /**
     * Writes dd.mm.yyyy, the pattern the String constructor parses, so the output can be read
     * back.
     */
    public String toString() {
        String S = "";
        if (Day < 10) S = S + "0" + Day;
        else S = S + "" + Day;
        if (Month < 10) S = S + ".0" + Month;
        else S = S + "." + Month;
        S = S + "." + Year;
        return S;
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * Only the length is checked: a 10-character string has each '-' or '/' turned into '.', so
     * "05/03/2024" becomes "05.03.2024"; other lengths give null, and a null Arg throws
     * NullPointerException before the try.
     */
    public static String validateStr(String Arg) throws Exception {
        //Формат аргумента dd/mm/yyyy или dd-mm-yyyy
        StringBuffer StrBuff = new StringBuffer(Arg.length());
        try {
            if (Arg.length() != 10) return null;
            for (int i = 0; i < Arg.length(); i++) {
                char CurrChar = Arg.charAt(i);
                if ((CurrChar == '-') || (CurrChar == '/')) StrBuff.append('.');
                else StrBuff.append(CurrChar);
            }
            return StrBuff.toString();
        } catch (Exception ex) {
            Error.info(ex);
            return null;
        }
    }
}
