/* Writes a greeting for the session parameter. */
OUTPUT TO "build/hello.txt".
PUT UNFORMATTED "Hello, " + SESSION:PARAMETER + "!".
OUTPUT CLOSE.
MESSAGE "Greeting written".
