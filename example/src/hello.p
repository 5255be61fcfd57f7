/* Writes a greeting for the session parameter. */
OUTPUT TO "build/hello.txt".
PUT UNFORMATTED "Hello, " + SESSION:PARAMETER + "!".
PUT UNFORMATTED "From " + OS-GETENV("GREETER") + ".".
OUTPUT CLOSE.
MESSAGE "Greeting written".
